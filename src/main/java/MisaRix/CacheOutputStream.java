package MisaRix;

import java.io.IOException;
import java.io.OutputStream;

/**
 * CacheOutputStream is used to write out a response stream to both
 * a client and a cache.
 */
class CacheOutputStream extends OutputStream
{
  // pointer to request context
  private RestContext cache = null;
  // true to log cache write errors instead of throwing them.
  public boolean logErrors = true;
  // the "real" output stream
  private OutputStream out = null;
  // the cache output stream
  private CacheWriter cacheStream = null;

  /**
   * Constructs the stream with an output stream and a cache stream.
   * @param out  The real output stream.
   * @param cacheStream The stream to buffer the data that
   *  might eventually be stored in a database, for example.
   * @param cache The context used for logging.
   */
  public CacheOutputStream (OutputStream out,
                            CacheWriter cacheStream,
                            RestContext cache)
    throws IOException
  {
    // Each write goes to the client stream first, then to the cache stream.
    this.out = out;
    this.cacheStream = cacheStream;
    this.cache = cache;
  }

  /**
   * Close all streams.
   */
  @Override
  public void close() throws IOException
  {
    // Each stream is nulled after closing, so a second close does nothing and later writes skip
    // it.
    try
    {
      if (out != null)
      {
        out.close();
        out = null;
      }
    }
    finally
    {
      if (cacheStream != null)
      {
        cacheStream.close();
        cacheStream = null;
      }
    }
  }

  /**
   * Close the cache stream only.
   */
  public void closeCacheStream() throws IOException
  {
    // close the cacheStream
    if (cacheStream != null)
    {
      // After this call, writes reach only the client stream.
      cacheStream.close();
      cacheStream = null;
    }
  }

  /**
   * Access the underlying cache stream interface.
   */
  public CacheWriter getCacheStream()
  {
    // Returns null once the cache stream has been closed.
    return cacheStream;
  }

  /**
   * Flush the streams.
   */
  @Override
  public void flush() throws IOException
  {
    if (out != null)
    {
      out.flush();
    }
    if (cacheStream != null)
    {
      cacheStream.flush();
    }
  }

  /**
   * Write to the streams.
   * @param b Bytes to write to the output streams.
   */
  @Override
  public void write(byte b[]) throws IOException
  {
    // An exception from the client stream stops the method before the cache write.
    if (out != null) { out.write(b); }
    if (cacheStream != null)
    {
      // With logErrors false, cache failures propagate even though the client already has the
      // bytes.
      if (!logErrors)
      {
        cacheStream.write(b);
      }
      else
      {
        // Cache errors are logged and swallowed, so the client response continues. cache must be
        // set for the logger.
        try {
          cacheStream.write(b);
        } catch (Exception ex) {
          cache.logger.error("Could not write to cache stream.", ex);
        }
      }
    }
  }

  /**
   * Write to the streams.
   * @param b Byte to write.
   */
  @Override
  public void write(int b) throws IOException
  {
    if (out != null) { out.write(b); }
    if (cacheStream != null)
    {
      if (!logErrors)
      {
        cacheStream.write(b);
      }
      else
      {
        try {
          cacheStream.write(b);
        } catch (Exception ex) {
          cache.logger.error("Could not write to cache stream.", ex);
        }
      }
    }
  }
}
