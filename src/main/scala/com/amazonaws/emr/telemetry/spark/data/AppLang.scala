/*
 * Language labels for an application, with Unknown as the fallback.
 */
package com.amazonaws.emr.telemetry.spark.data

object AppLang extends Enumeration {
  val Scala, Java, Python, R, SQL, Unknown = Value
}
