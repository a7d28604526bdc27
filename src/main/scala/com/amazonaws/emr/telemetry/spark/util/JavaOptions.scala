package com.amazonaws.emr.telemetry.spark.util

trait JavaOptionsExtractor {
  def extractJavaOptions(javaOptions: Option[String]): Map[String, String]
}

/**
 * Keeps the JVM flags alone; -D properties, agents, paths and other tokens are left out, since these
 * maps are not redacted.
 */
object JavaOptions extends JavaOptionsExtractor {
  // A token runs to the next space outside quotes, so a quoted value keeps its spaces.
  private val TOKEN_PATTERN = """(?:[^\s'"]+|'[^']*'|"[^"]*")+""".r
  private val QUOTED_PATTERN = """'([^']*)'|"([^"]*)""""
  private val BOOLEAN_FLAG = """-XX:([+-])(\w+)""".r
  private val VALUE_FLAG = """-XX:(\w+)=(.*)""".r
  private val SIZE_FLAG = """-(Xm[xsn]|Xss)(.+)""".r

  override def extractJavaOptions(javaOptions: Option[String]): Map[String, String] =
    javaOptions.toSeq
      .flatMap(TOKEN_PATTERN.findAllIn(_))
      .map(_.replaceAll(QUOTED_PATTERN, "$1$2"))
      .collect {
        case BOOLEAN_FLAG(sign, name) => name -> (sign == "+").toString
        case VALUE_FLAG(name, value) => name -> value
        case SIZE_FLAG(name, size) => name -> size
      }.toMap
}
