/*
 * Command-line dump of a Lucene index: the constructor prints each live document's folder path,
 * title and number, and unless the mode is "short" its full field text with a break before each
 * "Text"; dumpTOC then walks a folder tree printing paths with a running count.
 */
package nlk.indexer;

import java.io.File;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;

public class DumpIndex {

  public DumpIndex(String dirName, String mode) {
     IndexReader reader=null;

     try {
       reader = IndexReader.open(dirName);
       for(int didx=0; didx<reader.maxDoc(); didx++) {
         if(!reader.isDeleted(didx)) {
           Document doc = reader.document(didx);
           System.out.println();
           String title = doc.get("title");
           String mime = doc.get("mimeType");
           String folderPath = doc.get("folderPath");
           System.out.println(folderPath + "/" + title + " " + didx);

           if (!mode.equals("short")){

             String s1 = doc.toString();
             StringBuffer sb = new StringBuffer(s1);
             int startIdx = 0;
             int endIdx = 0;

             int count = startIdx;
             int prev = 0;

             // Put a line break before each "Text" field
             if ((startIdx = s1.indexOf("Text")) > 0) {
               prev = startIdx;
               sb.insert(prev + count, "\n");
               count++;
               while ((startIdx = s1.indexOf("Text",startIdx + 1)) > 0){
                  prev = startIdx;
                  sb.insert(prev + count, "\n");
                  count++;
               }
             }
           System.out.println(sb);
           }
         }

       }

     }
     catch (Exception e) {
         System.out.println("Had an exception dumping index " + e);
     }

     finally {
       try {
         reader.close();
       }
       catch (Exception e) {
         System.out.println("Had an exception dumping index " + e);
       }
     }


  }

  /**
   * Shared by every recursive dumpTOC call and never reset, so repeated walks keep counting up.
   */
  int _count = 0;
  public void dumpTOC(File fs) {
    // Every file and folder except those named project.idx is printed and counted, the starting
    // folder included.
    if (!fs.getName().equals("project.idx")) {
      System.out.println(fs.getAbsolutePath() + " " + _count);
      _count++;
    }
    if (fs.isDirectory()) {
      File[] fsList = fs.listFiles();
      // listFiles returns null for a folder it cannot read, which is then skipped.
      if (fsList != null) {
        for (int i = 0; i < fsList.length; i++) {
          dumpTOC(fsList[i]);
        }
      }
    }
  }


  public static void main(String args[]) {
    DumpIndex di = new DumpIndex(args[0], args[1]);
    di.dumpTOC(new File("/home/someuser/My_CMaps/"));
    System.out.println("Total number of files in directory is " + di._count);
    return;
  }

}
