/*
 * Runs on the UI thread and scrapes the embed page text for a download path and a file title, then
 * raises GotFile with both or ServerError.
 */
package alvonia.in.streamtape.streamtapedownloader.repack;

import java.util.ArrayList;

final class VideoLinkParser implements Runnable {

  private StringBuilder sb;
  private EmbedPageLoader loader;

  VideoLinkParser(EmbedPageLoader loader, StringBuilder sb) {
    this.sb = sb;
    this.loader = loader;
  }

  /**
   * The page must contain "ideoolink" with enough quoted pieces after it and "showtitle", else
   * ServerError is raised. Too few quoted pieces after "showtitle" still make get throw here.
   */
  public final void run() {

    loader.result[0] = sb.toString();

    String page = loader.result[0];
    int length = page.length();

    ArrayList<String> list = new ArrayList<String>();
    ArrayList<String> list2 = new ArrayList<String>();
    ArrayList<String> list3 = new ArrayList<String>();

    if (page.indexOf("ideoolink") < 0) {
      loader.checker.fetcher.downloader.ServerError();
      return;
    }
    String[] array = page.substring(page.indexOf("ideoolink"), length).split("innerHTML");
    String downloadPath = "";

    for (String piece : array) {
      list.add(piece);
    }

    // The part after the last "innerHTML" is cut at single quotes. For " = 'x' + 'y?z';" the
    // pieces are " = ", "x", " + ", "y?z", so index 3 gives "y?z".
    array = list.get(list.size() - 1).split("'");

    for (String piece : array) {
      list2.add(piece);
    }

    downloadPath = list2.size() > 3 ? list2.get(3) : "";
    if (downloadPath.contains("?") && page.indexOf("showtitle") >= 0) {

      array = downloadPath.split("\\?");
      for (String piece : array) {
        list3.add(piece);
      }

      downloadPath = "https://" + loader.checker.fetcher.host + "/get_video?" + list3.get(list3.size() - 1);

      list.clear();
      list2.clear();
      list3.clear();

      length = page.length();
      array = page.substring(page.indexOf("showtitle"), length).split("\"");
      for (String piece : array) {
        list.add(piece);
      }

      // Cutting at double quotes from "showtitle", as in showtitle" c="My File", gives
      // "showtitle", " c=", "My File", so index 2 is the name.
      String fileName = list.get(2);
      loader.checker.fetcher.downloader.GotFile(fileName, downloadPath);
    } else {
      loader.checker.fetcher.downloader.ServerError();
    }

  }

}
