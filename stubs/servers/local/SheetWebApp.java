// Working replacement of the spreadsheet web app that GSAI2 calls at ScriptUrl (a server that
// can't be had here): plain HTTP on localhost. It keeps spreadsheets by ID, each with sheets by SH,
// in Apache POI's in-memory HSSF workbooks (cells, A1 references, formulas), and runs querySheet
// in an in-memory H2 database. Each FN answers 200 from the sheet's real state, or 400 with a
// one-line reason.
package local;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellValue;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.CellReference;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses each request's query string, then finds the workbook by ID and the sheet by SH before
 * dispatching on FN, so an unknown ID or sheet gives 400 even for getCellRef; handle and addSheet
 * are synchronized on this object, so requests run one at a time. ROW and COL are one-based, and
 * REF is an A1 cell or range; writes answer with the A1 range they filled, and reads return JSON
 * arrays of evaluated values, with whole numbers as integers and empty cells as empty strings.
 * Writes store any text that parses as a number as a numeric cell. querySheet copies the sheet
 * into a new in-memory table, typing a column DOUBLE only when all its data cells are numbers or
 * empty, runs the SQL, and maps empty cells to NULL and back.
 */
public final class SheetWebApp {

  private final Map<String, HSSFWorkbook> books = new HashMap<>();
  private final HttpServer server;

  /** Starts on localhost at port; 0 picks a free port. */
  public SheetWebApp(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** The address to give GSAI2 as ScriptUrl. */
  public String url() {
    return "http://localhost:" + server.getAddress().getPort() + "/exec";
  }

  /** Creates an empty sheet, and its spreadsheet when there is none with that ID. */
  public synchronized void addSheet(String id, String name) {
    books.computeIfAbsent(id, key -> new HSSFWorkbook()).createSheet(name);
  }

  public void stop() {
    server.stop(0);
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    Map<String, String> params = new HashMap<>();
    String query = exchange.getRequestURI().getRawQuery();
    for (String pair : query == null ? new String[0] : query.split("&")) {
      int eq = pair.indexOf('=');
      params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
          eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
    }
    int status = 200;
    String answer;
    try {
      answer = answer(params);
    } catch (IllegalArgumentException | IllegalStateException | JSONException | SQLException e) {
      status = 400;
      answer = String.valueOf(e.getMessage()).split("\n")[0];
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private String answer(Map<String, String> p) throws JSONException, SQLException {
    String fn = p.getOrDefault("FN", "");
    HSSFWorkbook book = books.get(p.get("ID"));
    if (book == null) {
      throw new IllegalArgumentException("No spreadsheet with ID " + p.get("ID"));
    }
    Sheet sheet = book.getSheet(p.getOrDefault("SH", ""));
    if (sheet == null) {
      throw new IllegalArgumentException("No sheet named " + p.get("SH"));
    }
    String data = p.get("DATA");
    switch (fn) {
      case "getCellRef":
        return ref(index(p, "ROW"), index(p, "COL"), index(p, "ROW"), index(p, "COL"));
      case "getRangeRef":
        return ref(index(p, "ROW"), index(p, "COL"), index(p, "ROW1"), index(p, "COL1"));
      case "readCell": {
        CellRangeAddress at = range(p);
        return String.valueOf(value(evaluator(sheet), sheet, at.getFirstRow(), at.getFirstColumn()));
      }
      case "readRow":
        return values(sheet, index(p, "ROW"), 0, index(p, "ROW"), width(sheet) - 1).getJSONArray(0).toString();
      case "readCol": {
        JSONArray column = new JSONArray();
        JSONArray rows = values(sheet, 0, index(p, "COL"), sheet.getLastRowNum(), index(p, "COL"));
        for (int i = 0; i < rows.length(); i++) {
          column.put(rows.getJSONArray(i).get(0));
        }
        return column.toString();
      }
      case "readRange": {
        CellRangeAddress at = range(p);
        return values(sheet, at.getFirstRow(), at.getFirstColumn(), at.getLastRow(), at.getLastColumn()).toString();
      }
      case "readSheet":
        return values(sheet, 0, 0, sheet.getLastRowNum(), width(sheet) - 1).toString();
      case "writeCell": {
        CellRangeAddress at = range(p);
        return write(sheet, at.getFirstRow(), at.getFirstColumn(), new JSONArray().put(new JSONArray().put(data)));
      }
      case "writeRow":
        return write(sheet, index(p, "ROW"), 0, new JSONArray().put(new JSONArray(data)));
      case "appendRow":
        return write(sheet, sheet.getPhysicalNumberOfRows() == 0 ? 0 : sheet.getLastRowNum() + 1, 0,
            new JSONArray().put(new JSONArray(data)));
      case "writeCol":
        return write(sheet, 0, index(p, "COL"), column(new JSONArray(data)));
      case "appendCol":
        return write(sheet, 0, width(sheet), column(new JSONArray(data)));
      case "writeRange": {
        CellRangeAddress at = range(p);
        return write(sheet, at.getFirstRow(), at.getFirstColumn(), new JSONArray(data));
      }
      case "insertFormula": {
        CellRangeAddress at = range(p);
        cell(sheet, at.getFirstRow(), at.getFirstColumn()).setCellFormula(data.replaceFirst("^=", ""));
        return ref(at.getFirstRow(), at.getFirstColumn(), at.getFirstRow(), at.getFirstColumn());
      }
      case "deleteRow": {
        int row = index(p, "ROW");
        if (sheet.getRow(row) != null) {
          sheet.removeRow(sheet.getRow(row));
        }
        if (row < sheet.getLastRowNum()) {
          sheet.shiftRows(row + 1, sheet.getLastRowNum(), -1);
        }
        return (row + 1) + ":" + (row + 1);
      }
      case "deleteCol": {
        int col = index(p, "COL");
        for (Row row : sheet) {
          if (row.getCell(col) != null) {
            row.removeCell(row.getCell(col));
          }
        }
        if (col < width(sheet) - 1) {
          sheet.shiftColumns(col + 1, width(sheet) - 1, -1);
        }
        String letter = CellReference.convertNumToColString(col);
        return letter + ":" + letter;
      }
      case "querySheet":
        return query(sheet, "1".equals(p.get("HDR")), p.getOrDefault("SQL", ""));
      default:
        throw new IllegalArgumentException("Unknown FN " + fn);
    }
  }

  /** The zero-based index of a one-based ROW or COL parameter. */
  private static int index(Map<String, String> p, String name) {
    try {
      int value = Integer.parseInt(p.getOrDefault(name, ""));
      if (value >= 1) {
        return value - 1;
      }
    } catch (NumberFormatException e) {
      // Reported below.
    }
    throw new IllegalArgumentException("Bad " + name + ": " + p.get(name));
  }

  private static CellRangeAddress range(Map<String, String> p) {
    String ref = p.getOrDefault("REF", "");
    if (!ref.matches("[A-Za-z]{1,3}[1-9][0-9]*(:[A-Za-z]{1,3}[1-9][0-9]*)?")) {
      throw new IllegalArgumentException("Bad reference: " + ref);
    }
    return CellRangeAddress.valueOf(ref.toUpperCase());
  }

  private static String ref(int row0, int col0, int row1, int col1) {
    String first = new CellReference(row0, col0).formatAsString(false);
    return row0 == row1 && col0 == col1 ? first
        : first + ":" + new CellReference(row1, col1).formatAsString(false);
  }

  /** The number of columns up to the last one that holds a cell. */
  private static int width(Sheet sheet) {
    int width = 0;
    for (Row row : sheet) {
      width = Math.max(width, row.getLastCellNum());
    }
    return width;
  }

  private static Cell cell(Sheet sheet, int row, int col) {
    Row r = sheet.getRow(row) == null ? sheet.createRow(row) : sheet.getRow(row);
    return r.getCell(col) == null ? r.createCell(col) : r.getCell(col);
  }

  /** One per read, as its cached results hold only until the next write. */
  private static FormulaEvaluator evaluator(Sheet sheet) {
    return sheet.getWorkbook().getCreationHelper().createFormulaEvaluator();
  }

  /** A cell's value, a formula's computed: a whole number as a Long, "" when empty. */
  private static Object value(FormulaEvaluator evaluator, Sheet sheet, int row, int col) {
    Row r = sheet.getRow(row);
    Cell cell = r == null ? null : r.getCell(col);
    CellValue value = cell == null ? null : evaluator.evaluate(cell);
    if (value == null) {
      return "";
    }
    switch (value.getCellType()) {
      case NUMERIC:
        double number = value.getNumberValue();
        return number == Math.rint(number) ? (Object) (long) number : (Object) number;
      case BOOLEAN:
        return value.getBooleanValue();
      case ERROR:
        return "#ERROR";
      default:
        return value.getStringValue();
    }
  }

  private static JSONArray values(Sheet sheet, int row0, int col0, int row1, int col1) {
    FormulaEvaluator evaluator = evaluator(sheet);
    JSONArray rows = new JSONArray();
    for (int r = row0; r <= row1; r++) {
      JSONArray row = new JSONArray();
      for (int c = col0; c <= col1; c++) {
        row.put(value(evaluator, sheet, r, c));
      }
      rows.put(row);
    }
    return rows;
  }

  private static JSONArray column(JSONArray values) throws JSONException {
    JSONArray rows = new JSONArray();
    for (int i = 0; i < values.length(); i++) {
      rows.put(new JSONArray().put(values.get(i)));
    }
    return rows;
  }

  /** Writes rows from (row0, col0): numbers stay numbers, the rest is text. */
  private static String write(Sheet sheet, int row0, int col0, JSONArray rows) throws JSONException {
    int width = 1;
    for (int r = 0; r < rows.length(); r++) {
      JSONArray row = rows.getJSONArray(r);
      width = Math.max(width, row.length());
      for (int c = 0; c < row.length(); c++) {
        Object item = row.get(c);
        Cell cell = cell(sheet, row0 + r, col0 + c);
        if (item instanceof Number) {
          cell.setCellValue(((Number) item).doubleValue());
        } else if (item instanceof Boolean) {
          cell.setCellValue((Boolean) item);
        } else {
          String text = String.valueOf(item);
          try {
            cell.setCellValue(Double.parseDouble(text));
          } catch (NumberFormatException e) {
            cell.setCellValue(text);
          }
        }
      }
    }
    return ref(row0, col0, row0 + Math.max(rows.length(), 1) - 1, col0 + width - 1);
  }

  /**
   * Runs sql over a table named as the sheet (upper case), with columns A, B, C...; with headers,
   * the first row names the result's columns and is no data.
   */
  private static String query(Sheet sheet, boolean headers, String sql) throws SQLException, JSONException {
    int width = width(sheet);
    JSONArray rows = values(sheet, 0, 0, sheet.getLastRowNum(), width - 1);
    List<String> columns = new ArrayList<>();
    for (int c = 0; c < width; c++) {
      boolean numeric = true;
      for (int r = headers ? 1 : 0; r < rows.length(); r++) {
        Object item = rows.getJSONArray(r).get(c);
        numeric &= item instanceof Number || "".equals(item);
      }
      columns.add(CellReference.convertNumToColString(c) + (numeric ? " DOUBLE" : " VARCHAR"));
    }
    try (Connection db = DriverManager.getConnection("jdbc:h2:mem:")) {
      String table = "\"" + sheet.getSheetName().toUpperCase().replace("\"", "\"\"") + "\"";
      db.createStatement().execute("CREATE TABLE " + table + " (" + String.join(", ", columns) + ")");
      try (PreparedStatement insert = db.prepareStatement("INSERT INTO " + table + " VALUES ("
          + String.join(", ", Collections.nCopies(width, "?")) + ")")) {
        for (int r = headers ? 1 : 0; r < rows.length(); r++) {
          for (int c = 0; c < width; c++) {
            Object item = rows.getJSONArray(r).get(c);
            insert.setObject(c + 1, "".equals(item) ? null : item);
          }
          insert.executeUpdate();
        }
      }
      JSONArray result = new JSONArray();
      try (ResultSet found = db.createStatement().executeQuery(sql)) {
        ResultSetMetaData meta = found.getMetaData();
        if (headers) {
          JSONArray names = new JSONArray();
          for (int c = 1; c <= meta.getColumnCount(); c++) {
            String label = meta.getColumnLabel(c);
            int index = label.matches("[A-Z]{1,3}") ? CellReference.convertColStringToIndex(label) : -1;
            names.put(index >= 0 && index < width ? rows.getJSONArray(0).get(index) : label);
          }
          result.put(names);
        }
        while (found.next()) {
          JSONArray row = new JSONArray();
          for (int c = 1; c <= meta.getColumnCount(); c++) {
            Object item = found.getObject(c);
            if (item instanceof Double && (Double) item == Math.rint((Double) item)) {
              item = ((Double) item).longValue();
            }
            row.put(item == null ? "" : item);
          }
          result.put(row);
        }
      }
      return result.toString();
    }
  }
}
