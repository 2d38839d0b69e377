/*
 * Exercises CacheLoader, which saves a list of PropertyBag items to an SQLite file and loads them
 * back into a RestContext. It also exercises CacheOutputStream, which copies each byte written for
 * a client into a CacheWriter. In a saved list, index 0 is the result item's metadata and the rest
 * are items, which come back as the context's added items named item1, item2 and so on. A named
 * table holds its own items, while loading it still returns the metadata from the main save. The
 * stream tests check that cache failures are logged rather than thrown unless logErrors is off,
 * and that close releases the cache even when closing the client throws.
 */
package MisaRix;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The SQLite item cache (CacheLoader) and the stream that copies a response to a cache.
 */
class CacheLoaderTest {
  /**
   * JUnit gives each test a fresh directory, so every database file starts out absent.
   */
  @TempDir
  Path dir;

  /**
   * A MetadataManager and null for the other three constructor arguments are enough for saving and
   * loading.
   */
  static RestContext context() {
    return new RestContext(new MetadataManager(), null, null, null);
  }

  /**
   * Takes alternating names and values. A repeated name adds another value to the same attribute,
   * which the "tag" pairs rely on.
   */
  static PropertyBag item(String... nameValues) throws Exception {
    PropertyBag pb = new PropertyBag();
    for (int i = 0; i < nameValues.length; i += 2) {
      pb.addAttrValue(nameValues[i], nameValues[i + 1]);
    }
    return pb;
  }

  /** The items loadCache added to the context, in order. */
  static List<PropertyBag> loaded(RestContext ctx) {
    // Resolves each added item name through findItem, keeping the order in which loadCache added
    // them.
    List<PropertyBag> ret = new ArrayList<PropertyBag>();
    for (Object name : ctx.outputInfo.addedItems) {
      ret.add(ctx.findItem((String)name));
    }
    return ret;
  }

  @Test
  void saveThenLoadGivesBackMetaAndItems() throws Exception {
    String file = dir.resolve("cache.db").toString();
    PropertyBag meta = item("title", "Orders", "rsb:count", "2");
    // setAttribute stores a namespace prefix mapping, separate from the attribute values; the test
    // checks that it is saved and restored.
    meta.setAttribute("rsb", "http://www.vendor.example/ns/rsbscript/v2");
    // The comma inside "b,c" and the apostrophe check that multi-values and quotes survive storage
    // as written.
    PropertyBag first = item("dc:title", "One", "tag", "a", "tag", "b,c", "note", "it's");
    first.setAttribute("dc", "http://purl.org/dc/elements/1.1/");
    PropertyBag second = item("dc:title", "Two", "tag", "d");
    Vector all = new Vector(List.of(meta, first, second));
    // Index 0 is the metadata and index 1 onward are the items.
    CacheLoader.saveCache(context(), all, file, null);

    RestContext ctx = context();
    CacheLoader.loadCache(ctx, file, null);
    PropertyBag out = ctx.getResultItem();
    assertEquals("Orders", out.getAttr("title"));
    assertEquals("2", out.getAttr("rsb:count"));
    // loadCache adds a cached date to the metadata, as text ending in GMT.
    assertTrue(out.getAttr("rsb:cached_date").endsWith(" GMT"));
    assertEquals("http://www.vendor.example/ns/rsbscript/v2", out.getAttribute("rsb"));

    List<PropertyBag> items = loaded(ctx);
    assertEquals(List.of("item1", "item2"), List.copyOf(ctx.outputInfo.addedItems));
    assertEquals("One", items.get(0).getAttr("dc:title"));
    assertEquals(List.of("a", "b,c"), items.get(0).findValues("tag", false));
    assertEquals("it's", items.get(0).getAttr("note"));
    assertEquals("http://purl.org/dc/elements/1.1/", items.get(0).getAttribute("dc"));
    assertEquals("Two", items.get(1).getAttr("dc:title"));
    assertEquals(List.of("d"), items.get(1).findValues("tag", false));
    // The second item gets neither the note value nor the namespace mapping of the first, so
    // attributes do not leak between items.
    assertNull(items.get(1).findValues("note", false));
    assertNull(items.get(1).getAttribute("dc"));
  }

  @Test
  void namedTableReplacesOnlyThatTable() throws Exception {
    String file = dir.resolve("named.db").toString();
    PropertyBag meta = item("title", "Main");
    CacheLoader.saveCache(context(), new Vector(List.of(meta, item("n", "1"), item("n", "2"))), file, null);
    // Saving twice to the same named table replaces its rows: only the second "x" item remains,
    // and the main table from the first save is untouched.
    CacheLoader.saveCache(context(), new Vector(List.of(item("title", "Other"), item("x", "old"))), file, "extra");
    CacheLoader.saveCache(context(), new Vector(List.of(item("title", "Other"), item("x", "new"))), file, "extra");

    RestContext named = context();
    // The source can be a plain file path or a jdbc:sqlite: URL.
    CacheLoader.loadCache(named, "jdbc:sqlite:" + file, "extra");
    // Even with a table name, the metadata comes from the main save, while the items come from the
    // named table.
    assertEquals("Main", named.getResultItem().getAttr("title"));
    List<PropertyBag> items = loaded(named);
    assertEquals(1, items.size());
    assertEquals("new", items.get(0).getAttr("x"));

    RestContext main = context();
    // A table name that was never saved falls back to the main items.
    CacheLoader.loadCache(main, file, "missing");
    assertEquals(2, loaded(main).size());
    assertEquals("2", loaded(main).get(1).getAttr("n"));
  }

  @Test
  void unreadableSourceIsACacheError() {
    // A directory cannot be opened as a database, so loadCache throws DataServiceException with
    // code rsb:cache.
    DataServiceException ex = assertThrows(DataServiceException.class,
        () -> CacheLoader.loadCache(context(), dir.toString(), null));
    assertEquals("rsb:cache", ex.getCode());
    assertEquals("Cannot open the database connection.", ex.getMessage());
  }

  @Test
  void cacheOutputStreamWritesBothAndLogsCacheFailures() throws Exception {
    ByteArrayOutputStream client = new ByteArrayOutputStream();
    CacheWriter cache = new CacheWriter();
    // Array and single-byte writes both reach the client and the cache.
    CacheOutputStream both = new CacheOutputStream(client, cache, context());
    both.write("ab".getBytes());
    both.write('c');
    both.flush();
    assertEquals("abc", client.toString());
    assertEquals("abc", cache.toString());
    // After closeCacheStream, later writes reach only the client.
    both.closeCacheStream();
    both.write('d');
    assertEquals("abcd", client.toString());
    assertEquals("abc", cache.toString());

    // a client that fails to close still lets the cache stream go
    boolean[] released = {false};
    // Overrides close only to record that the cache stream was released.
    CacheWriter held = new CacheWriter() {
      public void close() {
        released[0] = true;
      }
    };
    java.io.OutputStream gone = new java.io.OutputStream() {
      public void write(int b) {
      }

      public void close() throws IOException {
        throw new IOException("disconnected");
      }
    };
    // The client's IOException comes out of close, but the cache writer's close has already run.
    assertThrows(IOException.class, () -> new CacheOutputStream(gone, held, context()).close());
    assertTrue(released[0]);

    // Array writes throw an IOException and single-byte writes throw an unchecked exception;
    // CacheOutputStream catches and logs both kinds.
    CacheWriter failing = new CacheWriter() {
      public void write(byte[] b) throws IOException {
        throw new IOException("disk full");
      }

      public void write(int b) {
        throw new IllegalStateException("disk full");
      }
    };
    List<LogRecord> logged = new ArrayList<LogRecord>();
    Handler h = new Handler() {
      public void publish(LogRecord r) {
        logged.add(r);
      }

      public void flush() {
      }

      public void close() {
      }
    };
    // Captures LogService.LOG records and stops them from reaching parent handlers; the finally
    // block restores both settings.
    LogService.LOG.addHandler(h);
    LogService.LOG.setUseParentHandlers(false);
    try {
      ByteArrayOutputStream client2 = new ByteArrayOutputStream();
      CacheOutputStream s = new CacheOutputStream(client2, failing, context());
      s.write("xy".getBytes());
      s.write('z');
      assertEquals("xyz", client2.toString());
      // Each failed cache write logs one record with the cache exception attached, so two writes
      // give two records.
      assertEquals(2, logged.size());
      assertEquals("Could not write to cache stream.", logged.get(0).getMessage());
      assertEquals("disk full", logged.get(0).getThrown().getMessage());

      // With logErrors off, the cache IOException reaches the caller, yet the client has already
      // received the byte.
      s.logErrors = false;
      assertThrows(IOException.class, () -> s.write("q".getBytes()));
      assertEquals("xyzq", client2.toString());
    } finally {
      LogService.LOG.setUseParentHandlers(true);
      LogService.LOG.removeHandler(h);
    }
  }
}
