/*
 * Runs GSAI2 against a local SheetWebApp holding one empty Sheet1 in book1, made fresh for each
 * test. Sheet calls are asynchronous: call() starts one, idles the main looper until an event
 * lands, and checks that the event is GetFunctionOutput naming the method. Data and refusals alike
 * arrive as text ending in a newline, while JsonStringify and JsonParse return at once and report
 * failures through ErrorOccurred.
 */
package uk.co.dradeza.gsai2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.appinventor.components.runtime.Form;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import local.SheetWebApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GSAI2Test {

  private Form form;
  private SheetWebApp webApp;
  private GSAI2 sheets;

  @Before
  public void setUp() throws Exception {
    form = Robolectric.buildActivity(Form.class).setup().get();
    webApp = new SheetWebApp(0);
    webApp.addSheet("book1", "Sheet1");
    sheets = new GSAI2(form);
    sheets.ScriptUrl(webApp.url());
    sheets.SheetId("book1");
    sheets.SheetName("Sheet1");
  }

  @After
  public void tearDown() {
    webApp.stop();
  }

  /** Makes the call and answers the content of the event it raises, after checking its method. */
  private String call(Runnable call, String method) throws InterruptedException {
    // This is the index of the event the call will add, so no other event may arrive meanwhile.
    int before = form.events.size();
    call.run();
    // The request runs on AsynchUtil's thread and posts its event back to the UI thread.
    for (long end = System.currentTimeMillis() + 10000;
        form.events.size() == before && System.currentTimeMillis() < end; ) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    List<Object> event = form.events.get(before);
    // The expected list is built from the event's own text, so only the event name and the method
    // are checked here.
    assertEquals(Arrays.asList("GetFunctionOutput", event.get(1), method), event);
    return (String) event.get(1);
  }

  @Test
  public void settingsReadBackAndRefuseBlanks() {
    assertEquals(webApp.url(), sheets.ScriptUrl());
    assertEquals("book1", sheets.SheetId());
    assertEquals("Sheet1", sheets.SheetName());
    // fail throws an AssertionError, which the RuntimeException catch lets through, so a blank
    // that is taken fails the test.
    for (Runnable blank : Arrays.<Runnable>asList(() -> sheets.ScriptUrl(""),
        () -> sheets.SheetId(""), () -> sheets.SheetName(""))) {
      try {
        blank.run();
        fail("a blank setting was taken");
      } catch (RuntimeException expected) {
        assertTrue(expected.getMessage().endsWith("property cannot be blank."));
      }
    }
  }

  @Test
  public void referencesAreA1() throws Exception {
    // Column comes before row: column 2, row 3 gives B3, and columns 1 to 3 over rows 1 to 2 give
    // A1:C2.
    assertEquals("B3\n", call(() -> sheets.GetCellRef("2", "3"), "getCellRef"));
    assertEquals("A1:C2\n", call(() -> sheets.GetRangeRef("1", "1", "3", "2"), "getRangeRef"));
  }

  @Test
  public void readsCellsRowsColumnsRangesAndTheSheet() throws Exception {
    call(() -> sheets.WriteRange("A1", "[[\"Name\",\"Age\"],[\"Ann\",31],[\"Bob\",27]]"), "writeRange");

    assertEquals("Ann\n", call(() -> sheets.ReadCell("A2"), "readCell"));
    assertEquals("[\"Bob\",27]\n", call(() -> sheets.ReadRow("3"), "readRow"));
    assertEquals("[\"Age\",31,27]\n", call(() -> sheets.ReadColumn("2"), "readCol"));
    assertEquals("[[31],[27]]\n", call(() -> sheets.ReadRange("B2:B3"), "readRange"));
    assertEquals("[[\"Name\",\"Age\"],[\"Ann\",31],[\"Bob\",27]]\n", call(() -> sheets.ReadSheet(), "readSheet"));
  }

  @Test
  public void writesChangeTheSheetAndAnswerTheirReference() throws Exception {
    // Each write answers the block it filled: rows of one and two values written at A2 give A2:B3.
    // The appends land past the last used row 3 and past column C.
    assertEquals("A1:B1\n", call(() -> sheets.WriteRow("1", "[\"x\",\"y\"]"), "writeRow"));
    assertEquals("C1:C2\n", call(() -> sheets.WriteColumn("3", "[1,2]"), "writeCol"));
    assertEquals("B2\n", call(() -> sheets.WriteCell("B2", "5"), "writeCell"));
    assertEquals("A2:B3\n", call(() -> sheets.WriteRange("A2", "[[4],[6,7]]"), "writeRange"));
    assertEquals("A4:B4\n", call(() -> sheets.AppendRow("[8,9]"), "appendRow"));
    assertEquals("D1:D2\n", call(() -> sheets.AppendColumn("[\"z\",10]"), "appendCol"));
    assertEquals("C3\n", call(() -> sheets.InsertFormula("C3", "=SUM(A2:B3)"), "insertFormula"));

    // C3 holds the formula's value, 4+5+6+7 = 22. B2 keeps the 5 that WriteCell put there, and
    // empty cells read as "".
    assertEquals("[[\"x\",\"y\",1,\"z\"],[4,5,2,10],[6,7,22,\"\"],[8,9,\"\",\"\"]]\n",
        call(() -> sheets.ReadSheet(), "readSheet"));
  }

  @Test
  public void deletesShiftTheRestUpAndLeft() throws Exception {
    call(() -> sheets.WriteRange("A1", "[[1,2,3],[4,5,6],[7,8,9]]"), "writeRange");

    // Deletes answer whole-row and whole-column references. Removing row 2 and then column B from
    // the 3x3 block leaves 1,3 over 7,9.
    assertEquals("2:2\n", call(() -> sheets.DeleteRow("2"), "deleteRow"));
    assertEquals("B:B\n", call(() -> sheets.DeleteColumn("2"), "deleteCol"));
    assertEquals("[[1,3],[7,9]]\n", call(() -> sheets.ReadSheet(), "readSheet"));
  }

  @Test
  public void queryRunsOverTheRowsWithOrWithoutHeaders() throws Exception {
    call(() -> sheets.WriteRange("A1", "[[\"Name\",\"Age\"],[\"Ann\",31],[\"Bob\",27],[\"Cy\",40]]"), "writeRange");

    // Flag 1 makes the Name row a header. Ann (31) and Cy (40) pass B > 30 and come out sorted by
    // A.
    assertEquals("[[\"Name\",\"Age\"],[\"Ann\",31],[\"Cy\",40]]\n",
        call(() -> sheets.QuerySheet("1", "SELECT A, B FROM Sheet1 WHERE B > 30 ORDER BY A"), "querySheet"));
    // Without headers the first row is data, and nothing heads the result.
    assertEquals("[[\"Name\"]]\n",
        call(() -> sheets.QuerySheet("0", "SELECT A FROM Sheet1 WHERE A > 'Cy'"), "querySheet"));
  }

  @Test
  public void refusedRequestsStillAnswerThroughGetFunctionOutput() throws Exception {
    // Row before column is refused, and the refusal arrives as ordinary output text.
    assertEquals("Bad reference: 1A\n", call(() -> sheets.ReadCell("1A"), "readCell"));
    sheets.SheetName("Missing");
    assertEquals("No sheet named Missing\n", call(() -> sheets.ReadSheet(), "readSheet"));
  }

  @Test
  public void jsonStringifyEncodesListsAndDictionaries() {
    Map<String, Object> dictionary = new LinkedHashMap<>();
    dictionary.put("a", Arrays.asList(1, "two", true));
    assertEquals("{\"a\":[1,\"two\",true]}", sheets.JsonStringify(dictionary));

    // A plain Object has no JSON form, so the result is empty and an ErrorOccurred event records
    // the failure.
    assertEquals("", sheets.JsonStringify(Arrays.asList(new Object())));
    assertEquals("ErrorOccurred", form.events.get(0).get(0));
    assertEquals(Arrays.asList("JsonStringify", 1118), form.events.get(0).subList(1, 3));
  }

  @Test
  public void jsonParseGivesDictionariesOrPairs() {
    Map<String, Object> dictionary = new LinkedHashMap<>();
    dictionary.put("a", Arrays.asList(1, "two"));
    // true gives a map and false gives a list of [key, value] pairs; the nested array is a list
    // either way.
    assertEquals(dictionary, sheets.JsonParse("{\"a\":[1,\"two\"]}", true));
    assertEquals(Arrays.asList(Arrays.asList("a", Arrays.asList(1, "two"))),
        sheets.JsonParse("{\"a\":[1,\"two\"]}", false));

    // Truncated JSON gives an empty result and an ErrorOccurred event naming JsonParse.
    assertEquals("", sheets.JsonParse("{\"a\":", true));
    assertEquals(Arrays.asList("JsonParse", 1105), form.events.get(0).subList(1, 3));
  }
}
