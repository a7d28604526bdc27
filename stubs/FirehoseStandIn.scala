// The stand-in for Amazon Kinesis Data Firehose, for runs and tests on this machine: an HTTP server
// on localhost that answers the JSON protocol's PutRecordBatch. It appends each record's data, one a
// line, to a file named after the delivery stream in the folder that it is given.
// Start: java -cp target/SparkEventLogParser.jar:target/test-classes stubs.FirehoseStandIn PORT FOLDER
package stubs

import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.StandardOpenOption.{APPEND, CREATE}
import java.util.{Base64, UUID}

import com.fasterxml.jackson.databind.ObjectMapper
import com.sun.net.httpserver.{HttpExchange, HttpServer}

import scala.collection.JavaConverters._

class FirehoseStandIn(folder: File, port: Int = 0) {
  private val mapper = new ObjectMapper()
  private val server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0)
  server.createContext("/", (exchange: HttpExchange) => answer(exchange))
  folder.mkdirs()
  server.start()

  val endpoint: String = s"http://127.0.0.1:${server.getAddress.getPort}"

  def stop(): Unit = server.stop(0)

  private def answer(exchange: HttpExchange): Unit = {
    val response = mapper.createObjectNode()
    val status = if (exchange.getRequestHeaders.getFirst("X-Amz-Target") != "Firehose_20150804.PutRecordBatch") {
      response.put("__type", "UnknownOperationException")
      400
    } else {
      val request = mapper.readTree(exchange.getRequestBody)
      val records = request.get("Records").elements().asScala.toSeq
      val stream = new File(folder, request.get("DeliveryStreamName").asText()).toPath
      records.foreach { record =>
        Files.write(stream, Base64.getDecoder.decode(record.get("Data").asText()) :+ '\n'.toByte, CREATE, APPEND)
      }
      response.put("FailedPutCount", 0).put("Encrypted", false)
      val responses = response.putArray("RequestResponses")
      records.foreach(_ => responses.addObject().put("RecordId", UUID.randomUUID().toString))
      200
    }
    val body = mapper.writeValueAsBytes(response)
    exchange.getResponseHeaders.set("Content-Type", "application/x-amz-json-1.1")
    exchange.sendResponseHeaders(status, body.length)
    exchange.getResponseBody.write(body)
    exchange.close()
  }
}

object FirehoseStandIn {
  def main(args: Array[String]): Unit = {
    val standIn = new FirehoseStandIn(new File(args(1)), args(0).toInt)
    println(s"Firehose stand-in on ${standIn.endpoint}, writing to ${args(1)}")
  }
}
