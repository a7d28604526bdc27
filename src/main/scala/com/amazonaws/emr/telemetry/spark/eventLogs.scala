/*
 * Turns an event log path into a readable source, either an S3 object or a local file, behind one
 * interface that gives its path, byte size and a new input stream on each open. The factory parses
 * the path as a URI and picks the source by scheme, or returns None after printing an error. S3
 * streams may be wrapped in an LZ4 or LZF decompressor.
 */
package com.amazonaws.emr.telemetry.spark

import java.io.{FileInputStream, InputStream}
import java.nio.file.{Files, Paths}

import com.amazonaws.emr.telemetry.spark.util.S3Path
import com.amazonaws.services.s3.AmazonS3
import com.ning.compress.lzf.LZFInputStream
import net.jpountz.lz4.LZ4BlockInputStream

abstract class EventLog {
  def path: String
  def contentLength: Long
  def open(): InputStream
}

case class S3EventLog(s3: AmazonS3, bucket: String, key: String) extends EventLog {
  override val path: String = S3Path.fromBucketAndKey(bucket, key)
  /**
   * Each call makes a new metadata request.
   */
  def contentLength: Long = s3.getObjectMetadata(bucket, key).getContentLength
  // Picks the decompressor from the codec extension in the key
  override def open(): InputStream = {
    val in = s3.getObject(bucket, key).getObjectContent
    // Matches the extension anywhere in the key, and ".lz4" wins when both appear.
    if (key.contains(".lz4")) {
      val disableConcatenationOfByteStream = false
      new LZ4BlockInputStream(in, disableConcatenationOfByteStream)
    } else if (key.contains(".lzf")) {
      new LZFInputStream(in)
    } else {
      in
    }
  }
}

case class LocalEventLog(path: String) extends EventLog {
  def contentLength: Long = Files.size(Paths.get(path))
  override def open(): InputStream = new FileInputStream(path)
}

case class EventLogFactory(s3: AmazonS3) {
  def fromPath(path: String): Option[EventLog] = {
    val uri = java.net.URI.create(path)
    val scheme = uri.getScheme
    if ("s3" == scheme) {
      val bucket = uri.getAuthority
      val key = uri.getPath.substring(1)
      Some(S3EventLog(s3, bucket, key))
    } else if ("file" == scheme || scheme == null) {
      Some(LocalEventLog(uri.getPath))
    } else {
      Console.err.println(s"unsupported event log path: $path")
      None
    }
  }
}
