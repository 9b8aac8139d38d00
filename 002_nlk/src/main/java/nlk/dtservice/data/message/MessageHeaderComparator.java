package nlk.dtservice.data.message;

import java.util.Comparator;

/**
 * Orders message headers by arrive time; a Long stands for an arrive time, and empty slots
 * (null) go last.
 */
public class MessageHeaderComparator implements Comparator {

  public int compare(Object o1, Object o2) {
    if (o1 == null || o2 == null) {
      return (o1 == null ? 1 : 0) - (o2 == null ? 1 : 0);
    }
    long t1 = (o1 instanceof Long) ? ((Long) o1).longValue() : ((MessageHeader) o1).getArriveTime();
    long t2 = (o2 instanceof Long) ? ((Long) o2).longValue() : ((MessageHeader) o2).getArriveTime();
    return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
  }
}
