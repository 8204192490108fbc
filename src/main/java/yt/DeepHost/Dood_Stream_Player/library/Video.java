/*
 * Builds an embed page URL by appending the video ID to a fixed prefix, using a new builder on
 * each call.
 */
package yt.DeepHost.Dood_Stream_Player.library;

public class Video {
    public StringBuilder sb;
    public String url(String video_id){
        sb = new StringBuilder();
        sb.append("https://dood.to/e/");
        sb.append(video_id);
        return sb.toString();
    }
}
