/*
 * Sends spreadsheet operations to a remote script endpoint and reports the replies as component
 * events. Each public operation builds a GET URL from scriptUrl, an FN name, the sheet id and
 * name, and its URL-encoded arguments, then calls GetFunction. GetFunction fetches that URL on a
 * background thread and posts the body to GetFunctionOutput with the operation's tag, or posts a
 * failure to GetFunctionErrorOccurred. The three properties are shared state read when each URL is
 * built, so they need to be set before any operation runs. JsonStringify and JsonParse convert
 * between component lists or dictionaries and JSON text, such as the stringified arrays the read
 * blocks return.
 */
package uk.co.dradeza.gsai2;

import android.app.Activity;
import android.content.Context;

import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.SimpleEvent;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.ComponentContainer;
import com.google.appinventor.components.runtime.EventDispatcher;
import com.google.appinventor.components.runtime.util.AsynchUtil;
import com.google.appinventor.components.runtime.util.JsonUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;

public class GSAI2 extends AndroidNonvisibleComponent {

  /**
   * These sheet and script settings are read at call time by every request builder. They start
   * empty, and the setters refuse blanks.
   */
  private String sheetId = "";
  private String sheetName = "";
  private String scriptUrl = "";

  private final Activity activity;
  private final Context context;

  public GSAI2(ComponentContainer container) {
    super(container.$form());
    activity = container.$context();
    context = container.$context();
  }

  @SimpleFunction(description = "Get A1 Notation reference for a cell")
  public void GetCellRef(String col, String row) {
    // Every builder follows this pattern: scriptUrl is used as is, FN names the operation, and ID,
    // SH and each argument are URL-encoded. For example, col "B" and row "3" on sheet "Sheet 1"
    // give ?FN=getCellRef&ID=...&SH=Sheet+1&ROW=3&COL=B.
    final String finalUrl = scriptUrl + "?FN=getCellRef&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&ROW=" + encode(row) + "&COL=" + encode(col);
    // The event tag comes back as the method argument of GetFunctionOutput, so one handler can
    // tell replies apart.
    final String finalEvent = "getCellRef";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Get A1 Notation reference for a range")
  public void GetRangeRef(String col0, String row0, String col1, String row1) {
    // The range is sent as two corner cells: the first as ROW and COL, the second as ROW1 and
    // COL1.
    final String finalUrl = scriptUrl + "?FN=getRangeRef&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&ROW=" + encode(row0) + "&COL=" + encode(col0) + "&ROW1=" + encode(row1) + "&COL1=" + encode(col1);
    final String finalEvent = "getRangeRef";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter A1 notation reference to return cell value")
  public void ReadCell(String cellRef) {
    // cellRef is encoded too, so A1 stays A1 and a range like A1:B2 becomes A1%3AB2 in the query.
    final String finalUrl = scriptUrl + "?FN=readCell&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&REF=" + encode(cellRef);
    final String finalEvent = "readCell";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter row number to return all values in row as a stringified JSON array")
  public void ReadRow(String row) {
    final String finalUrl = scriptUrl + "?FN=readRow&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&ROW=" + encode(row);
    final String finalEvent = "readRow";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter column number (A=1/B=2/etc.) to return all values in column as a stringified JSON array")
  public void ReadColumn(String col) {
    // The column is sent as given; any text, not only a number, is encoded and passed on.
    final String finalUrl = scriptUrl + "?FN=readCol&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&COL=" + encode(col);
    final String finalEvent = "readCol";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter A1 notation reference to return range values as a stringified JSON array")
  public void ReadRange(String cellRef) {
    final String finalUrl = scriptUrl + "?FN=readRange&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&REF=" + encode(cellRef);
    final String finalEvent = "readRange";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Returns all values on sheet, including headers, as a stringified JSON array")
  public void ReadSheet() {
    final String finalUrl = scriptUrl + "?FN=readSheet&ID=" + encode(sheetId) + "&SH=" + encode(sheetName);
    final String finalEvent = "readSheet";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Outputs results for SQL query of all data  as a stringified JSON array. Use hdr = 1 to return headers, else hdr = 0 ")
  public void QuerySheet(String hdr, String sql) {
    // Both hdr and the SQL text are encoded, so spaces and symbols in the query survive; "select
    // A" becomes "select+A".
    final String finalUrl = scriptUrl + "?FN=querySheet&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&HDR=" + encode(hdr) + "&SQL=" + encode(sql);
    final String finalEvent = "querySheet";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter row number to delete that row")
  public void DeleteRow(String row) {
    // Deletes and writes use the same GET request as reads; the script tells them apart only by
    // FN.
    final String finalUrl = scriptUrl + "?FN=deleteRow&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&ROW=" + encode(row);
    final String finalEvent = "deleteRow";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter column number to delete that column")
  public void DeleteColumn(String col) {
    final String finalUrl = scriptUrl + "?FN=deleteCol&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&COL=" + encode(col);
    final String finalEvent = "deleteCol";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter A1 notation reference and value to write cell value")
  public void WriteCell(String cellRef, String data) {
    // data is a String here, so values are sent as whatever text the caller passes, such as the
    // output of JsonStringify.
    final String finalUrl = scriptUrl + "?FN=writeCell&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&REF=" + encode(cellRef) + "&DATA=" + encode(data);
    final String finalEvent = "writeCell";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter row number and values to write row values")
  public void WriteRow(String row, String data) {
    final String finalUrl = scriptUrl + "?FN=writeRow&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&ROW=" + encode(row) + "&DATA=" + encode(data);
    final String finalEvent = "writeRow";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter column number and values to write column values")
  public void WriteColumn(String col, String data) {
    final String finalUrl = scriptUrl + "?FN=writeCol&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&COL=" + encode(col) + "&DATA=" + encode(data);
    final String finalEvent = "writeCol";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Enter A1 notation reference and values to write cell values to range")
  public void WriteRange(String cellRef, String data) {
    final String finalUrl = scriptUrl + "?FN=writeRange&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&REF=" + encode(cellRef) + "&DATA=" + encode(data);
    final String finalEvent = "writeRange";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Append row to end and write row values")
  public void AppendRow(String data) {
    // Append calls carry no row or column, only the values to add.
    final String finalUrl = scriptUrl + "?FN=appendRow&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&DATA=" + encode(data);
    final String finalEvent = "appendRow";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleFunction(description = "Append column to end and write column values")
  public void AppendColumn(String data) {
    final String finalUrl = scriptUrl + "?FN=appendCol&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&DATA=" + encode(data);
    final String finalEvent = "appendCol";

    GetFunction(finalUrl, finalEvent);
  }

  //InsertFormula
  @SimpleFunction(description = "Enter A1 notation reference and formula to set formula to cell")
  public void InsertFormula(String cellRef, String data) {
    // The formula is encoded like any other value, so "=SUM(A1:A3)" goes out as
    // %3DSUM%28A1%3AA3%29.
    final String finalUrl = scriptUrl + "?FN=insertFormula&ID=" + encode(sheetId) + "&SH=" + encode(sheetName) + "&REF=" + encode(cellRef) + "&DATA=" + encode(data);
    final String finalEvent = "insertFormula";

    GetFunction(finalUrl, finalEvent);
  }

  @SimpleProperty(description = "The ScriptUrl to use")
  public String ScriptUrl() {
    return scriptUrl;
  }

  @SimpleProperty(description = "The SheetId to use")
  public String SheetId() {
    return sheetId;
  }

  @SimpleProperty(description = "The SheetName to use")
  public String SheetName() {
    return sheetName;
  }

  @DesignerProperty
  @SimpleProperty(description = "The ScriptUrl to use")
  public void ScriptUrl(final String scriptUrl) {
    // The value is stored before the blank check. An empty string is therefore kept in the field
    // and then rejected with a RuntimeException.
    if (!this.scriptUrl.equals(scriptUrl)) {
      this.scriptUrl = scriptUrl;
    }
    if (this.scriptUrl.equals("")) {
      throw new RuntimeException("scriptUrl property cannot be blank.");
    }
  }

  @DesignerProperty
  @SimpleProperty(description = "The SheetId to use")
  public void SheetId(final String sheetId) {
    // Same order as ScriptUrl: the id is saved first, then a blank one throws.
    if (!this.sheetId.equals(sheetId)) {
      this.sheetId = sheetId;
    }
    if (this.sheetId.equals("")) {
      throw new RuntimeException("sheetId property cannot be blank.");
    }
  }

  @DesignerProperty
  @SimpleProperty(description = "The SheetName to use")
  public void SheetName(final String sheetName) {
    if (!this.sheetName.equals(sheetName)) {
      this.sheetName = sheetName;
    }
    if (this.sheetName.equals("")) {
      throw new RuntimeException("sheetName property cannot be blank.");
    }
  }

  /**
   * URLEncoder uses form encoding. Spaces become "+", letters, digits and . - * _ stay as they
   * are, and other characters become UTF-8 %XX bytes, so "Sheet 1" becomes "Sheet+1".
   */
  private static String encode(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  private void GetFunction(final String finalUrl, final String finalEvent) {
    // The request runs on a background thread, and each event is posted back through
    // runOnUiThread, since network I/O cannot run on Android's main thread.
    AsynchUtil.runAsynchronously(new Runnable() {
      @Override
      public void run() {
        try {
          HttpURLConnection c = (HttpURLConnection) new URL(finalUrl).openConnection();
          c.setRequestMethod("GET");
          // Only the connect step is limited, to 5000 ms; no read timeout is set here.
          c.setConnectTimeout(5000);

          BufferedReader rd;

          // A non-200 reply reads the error body instead. That text still reaches
          // GetFunctionOutput, so script errors arrive as normal output with the same event tag.
          if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
            rd = new BufferedReader(new InputStreamReader(c.getInputStream()));
          } else {
            rd = new BufferedReader(new InputStreamReader(c.getErrorStream()));
          }

          String line;
          StringBuilder result = new StringBuilder();
          while ((line = rd.readLine()) != null) {
            result.append(line);
            // Every line gets a trailing newline, so a one-line body "42" is delivered as "42\n".
            result.append("\n");
          }
          rd.close();

          // Copied into a final local so the UI-thread runnable can capture it.
          final String responseContent = result.toString();
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              try {
                // If the event handler throws, the same response text is reported again through
                // GetFunctionErrorOccurred.
                GetFunctionOutput(responseContent, finalEvent);
              } catch (Exception ex) {
                ex.printStackTrace();
                GetFunctionErrorOccurred(responseContent);
              }
            }
          });
        } catch (MalformedURLException ex) {
          // URL failures are only logged; neither event fires, so the caller gets no reply.
          ex.printStackTrace();
        } catch (final IOException ex) {
          // I/O failures are reported through GetFunctionErrorOccurred with the exception.
          ex.printStackTrace();
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              GetFunctionErrorOccurred(ex.toString());
            }
          });
        }
      }
    });
  }

  @SimpleEvent(description = "Event raised when output returned")
  public void GetFunctionOutput(String responseContent, String method) {
    EventDispatcher.dispatchEvent(this, "GetFunctionOutput", responseContent, method);
  }

  @SimpleEvent(description = "Event raised when error occurred during execution.")
  public void GetFunctionErrorOccurred(String data) {
    EventDispatcher.dispatchEvent(this, "GetFunctionErrorOccurred", data);
  }

  @SimpleFunction(description = "this function will decode a json object, e.g. an AI2 list or Dictionary, to a JSON string")
  public String JsonStringify(Object jsonObject) {
    try {
      return JsonUtil.encodeJsonObject(jsonObject);
    } catch (IllegalArgumentException e) {
      // Bad input raises the form's ErrorOccurred event with code 1118 and the offending object,
      // and the block returns an empty string.
      form.dispatchErrorOccurredEvent(this, "JsonStringify", 1118, jsonObject);
      return "";
    }
  }

  @SimpleFunction(description = "this function will encode a json or list as string to an object, e.g. an AI2 list")
  public Object JsonParse(String jsonText, boolean keysAsKeywords) {
    try {
      return ParseText(jsonText, keysAsKeywords);
    } catch (IllegalArgumentException e) {
      // Parse failures of either kind reach here through ParseText. They raise error 1105 with the
      // text and return an empty string, not an empty list.
      form.dispatchErrorOccurredEvent(this, "JsonParse", 1105, jsonText);
      return "";
    }
  }

  public Object ParseText(String jsonText, boolean keysAsKeywords) throws IllegalArgumentException {
    try {
      // keysAsKeywords is passed straight to JsonUtil. Both IllegalArgumentException and
      // JSONException become one IllegalArgumentException with a fixed message, which drops the
      // original detail.
      return JsonUtil.getObjectFromJson(jsonText, keysAsKeywords);
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("jsonText is not a legal JSON value");
    } catch (JSONException e1) {
      throw new IllegalArgumentException("jsonText is not a legal JSON value");
    }
  }

}
