/*
 * Encodes and decodes a Thrift struct that pairs a text chunk (field 1, a string) with a list of
 * KoreanTokenThrift tokens (field 2). The companion object reads a struct field by field from a
 * TProtocol and writes one back through private per-field helpers. The ParseItem trait holds the
 * values and the Thrift and Product behaviour; Immutable is its concrete form and Proxy delegates
 * to another instance. Field ids the code does not know are kept as raw TFieldBlob values and
 * written back out after the known fields, so they survive a decode and re-encode.
 */
package com.twitter.penguin.korean.v1.thriftscala

import com.twitter.scrooge.{
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import java.util.Arrays
import scala.collection.immutable.{Map => immutable$Map}
import scala.collection.mutable.Builder
import scala.collection.mutable.{ArrayBuffer => mutable$ArrayBuffer}
import scala.collection.Map


object ParseItem extends ThriftStructCodec3[ParseItem] {
  /**
   * Shared by decode when the input has no unknown fields, so no map builder is created in that
   * case.
   */
  private val NoPassthroughFields = immutable$Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("ParseItem")
  val ChunkField = new TField("chunk", TType.STRING, 1)
  val ChunkFieldManifest = implicitly[Manifest[String]]
  val ParseField = new TField("parse", TType.LIST, 2)
  val ParseFieldManifest = implicitly[Manifest[Seq[KoreanTokenThrift]]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      ChunkField,
      false,
      ChunkFieldManifest,
      None,
      None,
      immutable$Map[String, String](),
      immutable$Map[String, String]()
    ),
    new ThriftStructFieldInfo(
      ParseField,
      false,
      ParseFieldManifest,
      None,
      Some(implicitly[Manifest[KoreanTokenThrift]]),
      immutable$Map[String, String](),
      immutable$Map[String, String]()
    )
  )

  lazy val structAnnotations: immutable$Map[String, String] =
    immutable$Map[String, String]()

  /**
   * Checks that the struct is valid as a new instance. This struct has no required fields,
   * so nothing is checked.
   */
  def validate(_item: ParseItem) {
  }

  override def encode(_item: ParseItem, _oproto: TProtocol) { _item.write(_oproto) }

  override def decode(_iprot: TProtocol): ParseItem = {


    // Defaults that survive when a field is absent from the input: chunk stays null and parse
    // stays empty. Fields may arrive in any order, and a repeated known id overwrites the earlier
    // value.
    var chunk: String = null
    var parse: Seq[KoreanTokenThrift] = Seq()
    // Created only on the first unknown field id, so inputs with only known fields build no
    // builder.
    var _passthroughFields: Builder[(Short, TFieldBlob), immutable$Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        // A known id carrying the wrong wire type throws TProtocolException instead of being
        // skipped; for example, field 1 sent as I32 fails with expected=STRING, actual=I32.
        _field.id match {
          case 1 => { /* chunk */
            _field.`type` match {
              case TType.STRING => {
                chunk = readChunkValue(_iprot)
              }
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'chunk' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
              }
            }
          }
          case 2 => { /* parse */
            _field.`type` match {
              case TType.LIST => {
                parse = readParseValue(_iprot)
              }
              case _actualType => {
                val _expectedType = TType.LIST
                throw new TProtocolException(
                  "Received wrong type for field 'parse' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
              }
            }
          }
          // An unknown id is read whole into a blob keyed by its id; if the same unknown id
          // repeats, the later blob replaces the earlier one in the built map.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = immutable$Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new Immutable(
      chunk,
      parse,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Builds an instance with no passthrough fields; parse defaults to an empty sequence.
   */
  def apply(
    chunk: String,
    parse: Seq[KoreanTokenThrift] = Seq()
  ): ParseItem =
    new Immutable(
      chunk,
      parse
    )

  /**
   * Returns the item itself, because ParseItem is a Product2 whose _1 and _2 are chunk and parse.
   */
  def unapply(_item: ParseItem): Option[Product2[String, Seq[KoreanTokenThrift]]] = Some(_item)


  private def readChunkValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  private def writeChunkField(chunk_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(ChunkField)
    writeChunkValue(chunk_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeChunkValue(chunk_item: String, _oprot: TProtocol) {
    _oprot.writeString(chunk_item)
  }


  /**
   * The element type in the list header is not checked, and exactly size structs are decoded. A
   * zero-size list returns Nil at once; otherwise the buffer is presized to the announced count.
   */
  private def readParseValue(_iprot: TProtocol): Seq[KoreanTokenThrift] = {
    val _list = _iprot.readListBegin()
    if (_list.size == 0) {
      _iprot.readListEnd()
      Nil
    } else {
      val _rv = new mutable$ArrayBuffer[KoreanTokenThrift](_list.size)
      var _i = 0
      while (_i < _list.size) {
        _rv += {
          KoreanTokenThrift.decode(_iprot)
        }
        _i += 1
      }
      _iprot.readListEnd()
      _rv
    }
  }

  private def writeParseField(parse_item: Seq[KoreanTokenThrift], _oprot: TProtocol) {
    _oprot.writeFieldBegin(ParseField)
    writeParseValue(parse_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeParseValue(parse_item: Seq[KoreanTokenThrift], _oprot: TProtocol) {
    // The list header declares STRUCT elements and the sequence size, so an empty sequence still
    // writes a zero-length list.
    _oprot.writeListBegin(new TList(TType.STRUCT, parse_item.size))
    parse_item.foreach { parse_item_element =>
      parse_item_element.write(_oprot)
    }
    _oprot.writeListEnd()
  }


  /**
   * Used only to make the wrong-type error messages readable; any byte not listed becomes
   * "UNKNOWN".
   */
  private def ttypeToHuman(byte: Byte) = {
    byte match {
      case TType.STOP   => "STOP"
      case TType.VOID   => "VOID"
      case TType.BOOL   => "BOOL"
      case TType.BYTE   => "BYTE"
      case TType.DOUBLE => "DOUBLE"
      case TType.I16    => "I16"
      case TType.I32    => "I32"
      case TType.I64    => "I64"
      case TType.STRING => "STRING"
      case TType.STRUCT => "STRUCT"
      case TType.MAP    => "MAP"
      case TType.SET    => "SET"
      case TType.LIST   => "LIST"
      case TType.ENUM   => "ENUM"
      case _            => "UNKNOWN"
    }
  }

  /**
   * Lets Immutable serve as a codec too; both directions delegate to the ParseItem codec.
   */
  object Immutable extends ThriftStructCodec3[ParseItem] {
    override def encode(_item: ParseItem, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ParseItem = ParseItem.decode(_iprot)
  }

  /**
   * The default read-only implementation of ParseItem.  You typically should not need to
   * directly reference this class; instead, use the ParseItem.apply method to construct
   * new instances.
   */
  class Immutable(
    val chunk: String,
    val parse: Seq[KoreanTokenThrift],
    override val _passthroughFields: immutable$Map[Short, TFieldBlob])
  extends ParseItem {
    /**
     * Auxiliary constructor used by apply, starting with an empty passthrough map.
     */
    def this(
      chunk: String,
      parse: Seq[KoreanTokenThrift] = Seq()
    ) = this(
      chunk,
      parse,
      Map.empty
    )
  }

  /**
   * This Proxy trait allows you to extend the ParseItem trait with additional state or
   * behavior and implement the read-only methods from ParseItem using an underlying
   * instance.
   */
  trait Proxy extends ParseItem {
    /**
     * The underlying instance supplies all three values, including passthrough fields, so they are
     * preserved when the proxy is written.
     */
    protected def _underlying_ParseItem: ParseItem
    override def chunk: String = _underlying_ParseItem.chunk
    override def parse: Seq[KoreanTokenThrift] = _underlying_ParseItem.parse
    override def _passthroughFields = _underlying_ParseItem._passthroughFields
  }
}

/**
 * Extending Product2 lets chunk and parse drive unapply, equals, hashCode and toString through
 * ScalaRunTime.
 */
trait ParseItem
  extends ThriftStruct
  with Product2[String, Seq[KoreanTokenThrift]]
  with java.io.Serializable
{
  import ParseItem._

  def chunk: String
  def parse: Seq[KoreanTokenThrift]

  /**
   * Empty by default; only Immutable overrides it with a real map.
   */
  def _passthroughFields: immutable$Map[Short, TFieldBlob] = immutable$Map.empty
  def _1 = chunk
  def _2 = parse

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  If the specified field
   * is present in the passthrough map, that value is returned.  Otherwise, if the specified field
   * is known and not null, then the field is serialized and returned.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // Lazy, so nothing is allocated when the answer comes from the passthrough map or the field is
    // null. The 32-byte buffer grows as needed.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    // A blob stored under the id in the passthrough map wins over serialising the known field
    // value.
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 =>
            if (chunk ne null) {
              writeChunkValue(chunk, _oprot)
              Some(ChunkField)
            } else {
              None
            }
          case 2 =>
            // Only a null parse gives None; an empty sequence is non-null and yields a blob
            // holding a zero-length list.
            if (parse ne null) {
              writeParseValue(parse, _oprot)
              Some(ParseField)
            } else {
              None
            }
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          // Copies only the bytes written, dropping the buffer's unused capacity.
          val _data = Arrays.copyOfRange(_buff.getArray, 0, _buff.length)
          Some(TFieldBlob(_field, _data))
        case None =>
          None
      }
    }
  }

  /**
   * Collects TCompactProtocol-encoded field values according to `getFieldBlob` into a map.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): immutable$Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map (id -> _) }).toMap

  /**
   * Sets a field using a TCompactProtocol-encoded binary blob.  If the field is a known
   * field, the blob is decoded and the field is set to the decoded value.  If the field
   * is unknown, the blob is stored in _passthroughFields.
   */
  def setField(_blob: TFieldBlob): ParseItem = {
    // Returns a new instance and leaves this one unchanged. Ids 1 and 2 are decoded from the blob,
    // while any other id is added to the passthrough map, replacing a blob with the same id.
    var chunk: String = this.chunk
    var parse: Seq[KoreanTokenThrift] = this.parse
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        chunk = readChunkValue(_blob.read)
      case 2 =>
        parse = readParseValue(_blob.read)
      case _ =>
        _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      chunk,
      parse,
      _passthroughFields
    )
  }

  /**
   * If the specified field is known, it is reverted to its default value; the field is
   * also removed from the passthroughFields map, if present.
   */
  def unsetField(_fieldId: Short): ParseItem = {
    // Known ids revert to the same defaults decode uses: null for chunk and an empty sequence for
    // parse. The id is removed from the passthrough map for every id, so unsetField(7) only drops
    // a stored blob with id 7.
    var chunk: String = this.chunk
    var parse: Seq[KoreanTokenThrift] = this.parse

    _fieldId match {
      case 1 =>
        chunk = null
      case 2 =>
        parse = Seq()
      case _ =>
    }
    new Immutable(
      chunk,
      parse,
      _passthroughFields - _fieldId
    )
  }

  /**
   * Reverts chunk to its default value.
   */
  def unsetChunk: ParseItem = unsetField(1)

  /**
   * Reverts parse to an empty sequence.
   */
  def unsetParse: ParseItem = unsetField(2)


  /**
   * validate checks nothing here. A null chunk or parse is omitted, passthrough blobs follow the
   * known fields, and the STOP marker ends the struct as decode expects.
   */
  override def write(_oprot: TProtocol) {
    ParseItem.validate(this)
    _oprot.writeStructBegin(Struct)
    if (chunk ne null) writeChunkField(chunk, _oprot)
    if (parse ne null) writeParseField(parse, _oprot)
    _passthroughFields.values.foreach { _.write(_oprot) }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * By default a copy keeps the current passthrough fields, so unknown data is carried along.
   */
  def copy(
    chunk: String = this.chunk,
    parse: Seq[KoreanTokenThrift] = this.parse,
    _passthroughFields: immutable$Map[Short, TFieldBlob] = this._passthroughFields
  ): ParseItem =
    new Immutable(
      chunk,
      parse,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[ParseItem]

  /**
   * Two items with equal chunk and parse still differ if their passthrough maps differ.
   */
  override def equals(other: Any): Boolean =
    _root_.scala.runtime.ScalaRunTime._equals(this, other) &&
      _passthroughFields == other.asInstanceOf[ParseItem]._passthroughFields

  /**
   * Hashes only chunk and parse; equal items always share these, so equal items hash alike.
   */
  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 2

  /**
   * Index 0 is chunk and 1 is parse; any other index throws IndexOutOfBoundsException with the
   * index as its message.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.chunk
    case 1 => this.parse
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "ParseItem"
}
