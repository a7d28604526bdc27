/*
 * Enumerates application types. Val overrides toString, so each value prints its given string,
 * such as SparkR printing "sparkR".
 */
package com.amazonaws.emr.telemetry.spark.data

object AppType extends Enumeration {
  protected case class Val(stringVal: String) extends super.Val {
    override def toString: String = stringVal
  }

  val SparkSubmit = Val("spark-submit")
  val Livy = Val("livy")
  val Zeppelin = Val("zeppelin")
  val SparkShell = Val("spark-shell")
  val PySpark = Val("pyspark")
  val SparkSQL = Val("spark-sql")
  val SparkR = Val("sparkR")
}
