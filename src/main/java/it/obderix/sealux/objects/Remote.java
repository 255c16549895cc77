/*
 * Bare YasObject subtype; its constructor only forwards area, id and name.
 */
package it.obderix.sealux.objects;

public class Remote extends YasObject {

  public Remote(Area _area, int _oid, String _n) {
      super(_area, _oid, _n);
  }

}
