/*
 * JUnit tests for how three generated Thrift structs encode, decode, copy, compare and keep fields
 * they do not declare. Most tests turn a struct into bytes with toBytes, then either decode those
 * bytes with fromBytes or list the raw top-level field ids with fieldIds, and compare the result
 * with fixed values. The fixtures are built fresh for each test instance. The companion object
 * holds the protocol factories, the byte helpers and thrown, which catches an expected exception.
 */
package com.twitter.penguin.korean.v1.thriftscala

import com.twitter.scrooge.{TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import java.util.Arrays
import org.apache.thrift.protocol._
import org.apache.thrift.transport.{TMemoryBuffer, TMemoryInputTransport}
import org.junit.Assert._
import org.junit.Test
import scala.reflect.ClassTag

class ThriftStructsTest {
  import ThriftStructsTest._

  val token = KoreanTokenThrift("먹", 3, false)
  val tokens = Seq(KoreanTokenThrift("나", 1, false), KoreanTokenThrift("는", 2, true))
  val item = ParseItem("나는", tokens)
  val conj = ConjugationItem("먹었", Set("먹었다", "먹다"))
  val extraId: Short = 9
  /**
   * An extra field with id 9, which none of the three structs declares. Its payload is the encoded
   * bytes of token's field 1, so reading the payload as a string yields "먹".
   */
  val extra = TFieldBlob(new TField("extra", TType.STRING, extraId), token.getFieldBlob(1).get.data)

  @Test def tokenRoundTripsThroughBinaryAndCompact(): Unit =
    // Each round trip is run under both the binary and the compact protocol. The codec's encode
    // and the struct's own write must both produce bytes that decode to an equal token.
    for (factory <- Seq(Binary, Compact)) {
      assertEquals(token, fromBytes(KoreanTokenThrift, toBytes(KoreanTokenThrift.encode(token, _), factory), factory))
      assertEquals(token, fromBytes(KoreanTokenThrift, toBytes(token.write, factory), factory))
    }

  @Test def parseItemRoundTripsItsTokensAndReadsAnAbsentParseAsEmpty(): Unit = {
    val back = fromBytes(ParseItem, toBytes(item.write))
    assertEquals(("나는", tokens), (back.chunk, back.parse))
    // A null parse is left out when writing, and an absent list decodes as an empty Seq rather
    // than null.
    assertEquals(Seq(), fromBytes(ParseItem, toBytes(ParseItem("c", null).write)).parse)
  }

  @Test def conjugationItemRoundTripsItsSetAndOmitsANullChunk(): Unit = {
    val back = fromBytes(ConjugationItem, toBytes(conj.write))
    assertEquals(("먹었", Set("먹었다", "먹다")), (back.chunk, back.conjugation))
    val noChunk = toBytes(ConjugationItem(null, conj.conjugation).write)
    // Only field 2 appears, so a null chunk is not written at all, and it decodes back as null.
    assertEquals(List(2), fieldIds(noChunk))
    assertNull(fromBytes(ConjugationItem, noChunk).chunk)
  }

  @Test def unknownFieldsAreKeptAndWrittenBackAfterTheKnownOnes(): Unit = {
    val tokenBytes = toBytes(token.setField(extra).write)
    val tokenBack = fromBytes(KoreanTokenThrift, tokenBytes)
    assertEquals("먹", tokenBack._passthroughFields(extraId).read.readString())
    // Re-encoding the decoded token reproduces the original bytes exactly, so the unknown field
    // survives unchanged.
    assertArrayEquals(tokenBytes, toBytes(tokenBack.write))
    // Known fields are written in id order 1, 2, 3, and the passthrough field 9 comes after them.
    assertEquals(List(1, 2, 3, 9), fieldIds(tokenBytes))
    val itemBytes = toBytes(item.setField(extra).write)
    val itemBack = fromBytes(ParseItem, itemBytes)
    assertEquals(Set(extraId), itemBack._passthroughFields.keySet)
    assertArrayEquals(itemBytes, toBytes(itemBack.write))
    assertEquals(List(1, 2, 9), fieldIds(itemBytes))
    val conjBytes = toBytes(conj.setField(extra).write)
    val conjBack = fromBytes(ConjugationItem, conjBytes)
    assertEquals(Set(extraId), conjBack._passthroughFields.keySet)
    assertArrayEquals(conjBytes, toBytes(conjBack.write))
    assertEquals(List(1, 2, 9), fieldIds(conjBytes))
  }

  @Test def fieldsMoveAsBlobs(): Unit = {
    val other = KoreanTokenThrift("가", 7, true)
    // Id 4 is not a field of the token, so it gets no blob and only ids 1 to 3 come back.
    val blobs = other.getFieldBlobs(Seq[Short](1, 2, 3, 4))
    assertEquals(Set(1, 2, 3), blobs.keySet.map(_.toInt))
    // Applying each blob from other onto token overwrites every known field in turn, and the
    // result equals other.
    assertEquals(other, blobs.values.foldLeft(token)(_ setField _))
    assertEquals(None, token.unsetText.getFieldBlob(1))
    assertEquals(Some(extra), token.setField(extra).getFieldBlob(extraId))
    assertEquals(token, token.setField(extra).unsetField(extraId))
    // Unsetting all three fields gives their defaults: null text, 0 pos and false unknown.
    assertEquals(KoreanTokenThrift(null, 0, false), token.unsetText.unsetPos.unsetUnknown)

    val itemBlobs = item.getFieldBlobs(Seq[Short](1, 2))
    assertEquals(item, itemBlobs.values.foldLeft(ParseItem(null))(_ setField _))
    assertEquals(ParseItem(null), item.unsetChunk.unsetParse)
    // A null collection yields no blob, which matches it being skipped on write.
    assertEquals(None, ParseItem(null, null).getFieldBlob(2))
    val conjBlobs = conj.getFieldBlobs(Seq[Short](1, 2))
    assertEquals(conj, conjBlobs.values.foldLeft(ConjugationItem(null))(_ setField _))
    assertEquals(ConjugationItem(null), conj.unsetChunk.unsetConjugation)
  }

  @Test def aKnownFieldOfTheWrongTypeIsRefused(): Unit = {
    val cases = Seq[(ThriftStructCodec3[_ <: ThriftStruct], Short, String, String)](
      (KoreanTokenThrift, 1, "text", "STRING"),
      (KoreanTokenThrift, 2, "pos", "I32"),
      (KoreanTokenThrift, 3, "unknown", "BOOL"),
      (ParseItem, 1, "chunk", "STRING"),
      (ParseItem, 2, "parse", "LIST"),
      (ConjugationItem, 1, "chunk", "STRING"),
      (ConjugationItem, 2, "conjugation", "SET"))
    for ((codec, id, name, expected) <- cases) {
      // Hand-writes a struct whose only field has a known id and name but DOUBLE type. Decoding it
      // must throw instead of skipping the field.
      val bytes = toBytes { p =>
        p.writeStructBegin(new TStruct("Wrong"))
        p.writeFieldBegin(new TField(name, TType.DOUBLE, id))
        p.writeDouble(1.0)
        p.writeFieldEnd()
        p.writeFieldStop()
        p.writeStructEnd()
      }
      val e = thrown[TProtocolException](fromBytes(codec, bytes))
      // The exception message names the field, the type the struct expects and the type actually
      // received.
      assertEquals(s"Received wrong type for field '$name' (expected=$expected, actual=DOUBLE).", e.getMessage)
    }
  }

  @Test def structsBehaveAsValues(): Unit = {
    val moved = token.copy(pos = 4)
    assertEquals(KoreanTokenThrift("먹", 4, false), moved)
    assertNotEquals(token, moved)
    assertEquals(KoreanTokenThrift("먹", 3, false).hashCode, token.hashCode)
    assertEquals("KoreanTokenThrift(먹,3,false)", token.toString)
    val KoreanTokenThrift(text, pos, unknown) = token
    assertEquals(("먹", 3, false), (text, pos, unknown))
    assertEquals(3, token.productElement(1))

    assertEquals("ParseItem(나,List())", item.copy(chunk = "나", parse = Nil).toString)
    val ParseItem(chunk, parse) = item
    assertEquals(("나는", tokens), (chunk, parse))
    val ConjugationItem(conjChunk, conjugation) = conj
    assertEquals(("먹었", conj.conjugation), (conjChunk, conjugation))
    // productArity is one past the last valid index, so asking for that element must throw.
    for (struct <- Seq[Product](token, item, conj)) thrown[IndexOutOfBoundsException](struct.productElement(struct.productArity))
  }

  @Test def passthroughFieldsCountInEquality(): Unit = {
    assertNotEquals(token, token.setField(extra))
    assertNotEquals(item, item.setField(extra))
    assertNotEquals(conj, conj.setField(extra))
    // Passing the passthrough map to copy gives a value equal to the one built with setField.
    assertEquals(conj.setField(extra), conj.copy(_passthroughFields = Map(extraId -> extra)))
  }

  @Test def aProxyForwardsEveryField(): Unit = {
    val innerToken = token.setField(extra)
    // The anonymous subclass only supplies the wrapped instance. Writing through the proxy must
    // give the same bytes as the inner value, including the passthrough field.
    val tokenProxy = new KoreanTokenThrift.Proxy { val _underlying_KoreanTokenThrift = innerToken }
    assertArrayEquals(toBytes(innerToken.write), toBytes(tokenProxy.write))
    val innerItem = item.setField(extra)
    val itemProxy = new ParseItem.Proxy { val _underlying_ParseItem = innerItem }
    assertArrayEquals(toBytes(innerItem.write), toBytes(itemProxy.write))
    val innerConj = conj.setField(extra)
    val conjProxy = new ConjugationItem.Proxy { val _underlying_ConjugationItem = innerConj }
    assertArrayEquals(toBytes(innerConj.write), toBytes(conjProxy.write))
    assertEquals(innerConj, conjProxy)
  }

  @Test def fieldMetadataDescribesEachStruct(): Unit = {
    def described(infos: List[ThriftStructFieldInfo]) =
      infos.map(i => (i.tfield.name, i.tfield.id.toInt, i.tfield.`type`, i.valueManifest.map(_.runtimeClass)))
    assertEquals(
      List(("text", 1, TType.STRING, None), ("pos", 2, TType.I32, None), ("unknown", 3, TType.BOOL, None)),
      described(KoreanTokenThrift.fieldInfos))
    assertEquals(
      List(("chunk", 1, TType.STRING, None), ("parse", 2, TType.LIST, Some(classOf[KoreanTokenThrift]))),
      described(ParseItem.fieldInfos))
    assertEquals(
      List(("chunk", 1, TType.STRING, None), ("conjugation", 2, TType.SET, Some(classOf[String]))),
      described(ConjugationItem.fieldInfos))
    assertEquals(List(Map(), Map(), Map()),
      List(KoreanTokenThrift.structAnnotations, ParseItem.structAnnotations, ConjugationItem.structAnnotations))

    // The Immutable codecs decode the same bytes to values equal to the originals.
    assertEquals(token, fromBytes(KoreanTokenThrift.Immutable, toBytes(token.write)))
    assertEquals(item, fromBytes(ParseItem.Immutable, toBytes(ParseItem.Immutable.encode(item, _))))
    assertEquals(conj, fromBytes(ConjugationItem.Immutable, toBytes(conj.write)))
  }

  @Test def absentAndUnsetFieldsTakeTheirDefaults(): Unit = {
    // A struct holding nothing but the stop marker, so every field is absent.
    val empty = toBytes { p =>
      p.writeStructBegin(new TStruct("Empty"))
      p.writeFieldStop()
      p.writeStructEnd()
    }
    assertEquals(KoreanTokenThrift(null, 0, false), fromBytes(KoreanTokenThrift, empty))
    assertEquals(ParseItem(null, Seq()), fromBytes(ParseItem, empty))
    assertEquals(ConjugationItem(null, Set()), fromBytes(ConjugationItem, empty))

    // Unsetting text drops field 1 from the output, while pos and unknown are still written.
    assertEquals(List(2, 3), fieldIds(toBytes(token.unsetText.write)))
    // After unsetting, the collection field 2 is still written, while the null chunk is not.
    assertEquals(List(2), fieldIds(toBytes(item.unsetChunk.unsetParse.write)))
    assertEquals(List(2), fieldIds(toBytes(conj.unsetConjugation.unsetChunk.write)))
    assertEquals(ParseItem("c"), fromBytes(ParseItem, toBytes(ParseItem("c").write)))
    assertEquals(ConjugationItem("c"), fromBytes(ConjugationItem, toBytes(ConjugationItem("c").write)))
  }

  @Test def duplicateSetEntriesCollapse(): Unit = {
    val bytes = toBytes { p =>
      p.writeStructBegin(ConjugationItem.Struct)
      p.writeFieldBegin(ConjugationItem.ConjugationField)
      // The set header declares two entries and both are "a". Decoding into a Set keeps one.
      p.writeSetBegin(new TSet(TType.STRING, 2))
      p.writeString("a")
      p.writeString("a")
      p.writeSetEnd()
      p.writeFieldEnd()
      p.writeFieldStop()
      p.writeStructEnd()
    }
    assertEquals(Set("a"), fromBytes(ConjugationItem, bytes).conjugation)
  }
}

object ThriftStructsTest {
  val Binary = new TBinaryProtocol.Factory
  val Compact = new TCompactProtocol.Factory

  /**
   * Builds the bytes in a growable memory buffer using the binary protocol unless a factory is
   * given. Only the first length bytes are copied, because getArray returns the whole backing
   * array, which can be longer.
   */
  def toBytes(write: TProtocol => Unit, factory: TProtocolFactory = Binary): Array[Byte] = {
    val buffer = new TMemoryBuffer(64)
    write(factory.getProtocol(buffer))
    Arrays.copyOfRange(buffer.getArray, 0, buffer.length)
  }

  /**
   * Decodes with the same protocol family used for encoding; the default is binary, to match
   * toBytes.
   */
  def fromBytes[T <: ThriftStruct](
    codec: ThriftStructCodec3[T],
    bytes: Array[Byte],
    factory: TProtocolFactory = Binary
  ): T = codec.decode(factory.getProtocol(new TMemoryInputTransport(bytes)))

  /** The ids of the fields in a binary-encoded struct, in the order they were written. */
  def fieldIds(bytes: Array[Byte]): List[Int] = {
    // Reads field headers until STOP and skips each value by its type, so nested lists and sets
    // are passed over and only top-level ids are collected. It assumes binary encoding.
    val p = Binary.getProtocol(new TMemoryInputTransport(bytes))
    p.readStructBegin()
    Iterator.continually(p.readFieldBegin()).takeWhile(_.`type` != TType.STOP).map { field =>
      TProtocolUtil.skip(p, field.`type`)
      field.id.toInt
    }.toList
  }

  /**
   * If body returns normally, the AssertionError is raised inside the try. It and any other
   * exception is caught and returned only when it is an instance of E; otherwise it propagates and
   * fails the test.
   */
  def thrown[E <: Throwable](body: => Any)(implicit expected: ClassTag[E]): E =
    try {
      body
      throw new AssertionError(s"expected ${expected.runtimeClass.getName}")
    } catch {
      case e: Throwable if expected.runtimeClass.isInstance(e) => e.asInstanceOf[E]
    }
}
