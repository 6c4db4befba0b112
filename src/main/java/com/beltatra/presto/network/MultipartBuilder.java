/*
 * Builds a multipart/form-data body in memory. Each part gets a boundary line, its headers, a
 * blank line, its content and a CRLF, all written into a StreamBuffer. Text goes through a
 * PrintWriter in the given charset, while file bytes are written straight into the same buffer.
 * Because of that, the writer is flushed before each raw write so the two streams stay in order.
 * build appends the closing boundary and closes the writer, so no part can follow it.
 * getContentType must accompany the body from the same instance, because it carries the same
 * boundary.
 */
package com.beltatra.presto.network;

import android.net.Uri;

import com.beltatra.presto.Presto;
import com.beltatra.presto.util.AppUtils;
import com.beltatra.presto.util.ByteData;
import com.beltatra.presto.util.StreamBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;

/**
 * Provides functionality for building a multipart/form-data request body.
 */
public class MultipartBuilder
{
  private final String boundary;

  private final StreamBuffer buffer;

  private final PrintWriter writer;

  private final String charset;

  public MultipartBuilder(String charset) throws UnsupportedEncodingException
  {
    this.charset = charset;
    // The boundary is "-----" followed by the current time in milliseconds; part content is not
    // checked for it.
    this.boundary = "-----" + AppUtils.nowMillis();
    this.buffer = new StreamBuffer();
    // PrintWriter's autoflush applies only to println, printf and format, not to append, so every
    // method flushes explicitly.
    this.writer = new PrintWriter(new OutputStreamWriter(buffer, charset),
        true);
  }

  public void addFormField(String name, String value)
  {
    writer.append("--").append(boundary).append("\r\n");
    writer.append("Content-Disposition: form-data; name=\"").append(name)
        .append("\"").append("\r\n");
    writer.append("Content-Type: text/plain; charset=").append(charset)
        .append("\r\n");
    writer.append("\r\n");
    writer.append(value).append("\r\n");
    writer.flush();
  }

  public void addFile(String fileName, String fieldName, Uri uri)
      throws IOException
  {
    // The stream comes from the app's content resolver for the given Uri.
    InputStream inputStream = Presto.context().getContentResolver()
        .openInputStream(uri);
    addFile(fileName, fieldName, inputStream);
  }

  public void addFile(String fileName, String fieldName, ByteData fileData)
      throws IOException
  {
    // writeFileHeader flushes the writer first, so the header text lands in the buffer before the
    // raw file bytes.
    writeFileHeader(fileName, fieldName);

    buffer.write(fileData.bytes, 0, fileData.length);
    buffer.flush();

    writer.append("\r\n");
    writer.flush();
  }

  public void addFile(String fileName, String fieldName,
      InputStream inputStream) throws IOException
  {
    writeFileHeader(fileName, fieldName);

    AppUtils.copyStream(inputStream, buffer, true, false);

    // This CRLF ends the part's content before the next boundary line.
    writer.append("\r\n");
    writer.flush();
  }

  private void writeFileHeader(String fileName, String fieldName)
  {
    writer.append("--").append(boundary).append("\r\n");
    writer.append("Content-Disposition: form-data; name=\"").append(fieldName)
        .append("\"; filename=\"").append(fileName).append("\"")
        .append("\r\n");

    // The content type is guessed from the file name's extension.
    String contentType = URLConnection.guessContentTypeFromName(fileName);
    writer.append("Content-Type: ").append(contentType).append("\r\n");

    writer.append("Content-Transfer-Encoding: binary").append("\r\n");
    writer.append("\r\n");
    writer.flush();
  }

  public ByteData build()
  {
    writer.append("\r\n");
    // The closing delimiter is the boundary with a trailing "--".
    writer.append("--").append(boundary).append("--").append("\r\n");
    // Closing flushes any remaining text into the buffer before its bytes are taken.
    writer.close();

    return buffer.toByteData();
  }

  public String getContentType()
  {
    return "multipart/form-data; boundary=" + boundary;
  }
}
