/*
 * Listener for a transfer request: start, progress with content length and file info, finish with
 * success flag and error, and close.
 */
package mirario;

import java.io.IOException;

public interface TransferListener {

  void onStart(TransferRequest request);

  boolean onFinish(TransferRequest request, boolean success, Exception e);
  
  void onProgress(ResumeHttpResponse response, long contentLength, TransferFileInfo transferFileInfo);
  
  void close() throws IOException;
}
