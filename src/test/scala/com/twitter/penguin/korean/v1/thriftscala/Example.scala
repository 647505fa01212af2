/*
 * Builds a ParseItem and a ConjugationItem and passes each through an in-memory binary encode and
 * decode. It then prints the decoded value.
 */
package com.twitter.penguin.korean.v1.thriftscala

import com.twitter.scrooge.{ThriftStruct, ThriftStructCodec3}
import org.apache.thrift.protocol.TBinaryProtocol
import org.apache.thrift.transport.TMemoryBuffer

/**
 * Writes a ParseItem and a ConjugationItem through a Thrift protocol and prints what is read back.
 */
object Example {
  def main(args: Array[String]): Unit = {
    val parse = ParseItem(
      "한국어를처리",
      Seq(
        KoreanTokenThrift("한국어", 3, false),
        KoreanTokenThrift("를", 4, false),
        KoreanTokenThrift("처리", 3, false)
      )
    )
    val conjugation = ConjugationItem("했다", Set("하다", "했다", "했어"))
    println(readBack(ParseItem, parse))
    println(readBack(ConjugationItem, conjugation))
  }

  def readBack[T <: ThriftStruct](codec: ThriftStructCodec3[T], item: T): T = {
    val buffer = new TMemoryBuffer(64)
    codec.encode(item, new TBinaryProtocol(buffer))
    // Decoding reads the bytes that the encode just wrote into the same buffer, so it has to come
    // after the encode. The buffer grows past its initial 64 bytes when it needs to.
    codec.decode(new TBinaryProtocol(buffer))
  }
}
