package nlk.dtservice.utils;

import java.io.Serializable;

/**
 * Stands for a null argument of a service call, since a request can't hold null.
 */
public class NullParameter implements Serializable {
  private static final long serialVersionUID = 1L;
}
