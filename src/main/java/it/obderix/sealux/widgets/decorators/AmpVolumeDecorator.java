/*
 * Contract for decorators that accept volume updates for a zone.
 */
package it.obderix.sealux.widgets.decorators;

public interface AmpVolumeDecorator {

  /**
   * updates the volume
   */
  void setVolume(float volume);

  int getZoneID();

  boolean isDbVolume();

  int getAVTid();
}
