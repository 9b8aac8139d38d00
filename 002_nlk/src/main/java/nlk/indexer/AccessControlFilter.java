package nlk.indexer;

import java.io.IOException;
import java.util.BitSet;
import java.util.Vector;

import nlk.IndexServer.index.ISIndex;
import nlk.base.ObjectId;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.Filter;

public final class AccessControlFilter extends Filter {
  Vector _accountList = null;
  ISIndex _isi = null;
  MasterACL _macl = null;//MasterACL object sent up from client

  public AccessControlFilter(Vector accountList, ISIndex isi, MasterACL macl) {
    _accountList = accountList;
    _isi = isi;
    _macl = macl;
  }


  /**
   * <p>
   * Find all the Documents in this index that the user is allowed to search or browse.
   * The criteria: the document's ProjectId (PID)
   * <p>
   * @param indexReader IndexReader to check on all the Documents in this index.
   * @return A bit array (BitSet) where bit position indexes a Document in the IndexReader.
   * The bit is set to true if the user is allowed to search or browse that Document.
   */
  public BitSet bits(IndexReader indexReader) throws IOException {

    Integer projectIdInt = null;
    Document d;
    // Create an empty bit array. The array contains a bit for every Document in the index.
    BitSet bitArray = new BitSet(indexReader.maxDoc());

    // check each document in the IndexReader
    for(int i=0; i<indexReader.maxDoc(); i++) {
      if(!indexReader.isDeleted(i)) {
        d = indexReader.document(i);  //got the document
        String sid = d.get("sid");
        ObjectId pid = new ObjectId(d.get("pid"));
        MasterACL macl = null;
        //We're on a client
        if(_macl != null) {
          System.out.println("MACL is not null, we're on a client");
          macl = _macl;
        }
        else {
          System.out.println("We're on a server, so get macl from "+sid);
          macl = _isi.getMACL(sid);
        }
        if (macl != null && macl.checkPermission(_accountList, pid))
            bitArray.set(i);
      }  // end if not deleted

    } // end for each doc

    return bitArray;
  }

}
