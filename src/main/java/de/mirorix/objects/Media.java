/*
 * Model of audio and video lists whose elements each carry a URL; getters return the lists as
 * stored, so either may be null.
 */
package de.mirorix.objects;

import de.mirorix.framework.OAModel;

import java.util.ArrayList;

@OAModel
public class Media {

  private ArrayList<MediaElement> audio;
  private ArrayList<MediaElement> video;

  public ArrayList<MediaElement> getAudio() {
    return audio;
  }

  public ArrayList<MediaElement> getVideo() {
    return video;
  }

  @OAModel
  public static class MediaElement {

    private String url;

    public String getUrl() {
      return url;
    }

  }
}
