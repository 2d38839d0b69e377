package MisaRix;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The response side of an HTTP exchange: its status and the body stream it is sent with.
 */
public class HttpResponse {
  private int status = 200;
  private final OutputStream body;

  public HttpResponse(OutputStream body) {
    this.body = body;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  /**
   * Sets the status; the message goes with the error the writer sends in the body.
   */
  public void setStatus(int status, String message) {
    this.status = status;
  }

  public void flush() throws IOException {
    body.flush();
  }
}
