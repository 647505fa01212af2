/*
 * Serialises and models a token record with three Thrift fields: text (string, id 1), pos (i32, id
 * 2) and unknown (bool, id 3). The companion object holds the field descriptors and the per-field
 * read and write helpers. Its decode reads fields into locals and builds an Immutable, keeping any
 * unrecognised field ids as passthrough blobs so that write sends them out again. The trait adds
 * blob-level field access, update methods that each return a new Immutable, and equality, hashing
 * and toString based on Product3. Proxy forwards every accessor to a wrapped instance.
 */
package com.twitter.penguin.korean.v1.thriftscala

import com.twitter.scrooge.{
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import scala.collection.mutable.Builder

object KoreanTokenThrift extends ThriftStructCodec3[KoreanTokenThrift] with Serializable {
  /**
   * Shared empty map that decode uses when no unrecognised field arrives, so the common case needs
   * no builder.
   */
  private val NoPassthroughFields = Map.empty[Short, TFieldBlob]
  val Struct = new TStruct("KoreanTokenThrift")
  /**
   * The ids 1, 2 and 3 declared here must match the ids matched in decode, getFieldBlob, setField
   * and unsetField.
   */
  val TextField = new TField("text", TType.STRING, 1)
  val TextFieldManifest = implicitly[Manifest[String]]
  val PosField = new TField("pos", TType.I32, 2)
  val PosFieldManifest = implicitly[Manifest[Int]]
  val UnknownField = new TField("unknown", TType.BOOL, 3)
  val UnknownFieldManifest = implicitly[Manifest[Boolean]]

  /**
   * Field information in declaration order.
   */
  lazy val fieldInfos: scala.List[ThriftStructFieldInfo] = scala.List[ThriftStructFieldInfo](
    new ThriftStructFieldInfo(
      TextField,
      false,
      TextFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    ),
    new ThriftStructFieldInfo(
      PosField,
      false,
      PosFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    ),
    new ThriftStructFieldInfo(
      UnknownField,
      false,
      UnknownFieldManifest,
      None,
      None,
      Map.empty,
      Map.empty
    )
  )

  lazy val structAnnotations: Map[String, String] =
    Map.empty[String, String]

  /**
   * Checks that all required fields are non-null.
   */
  def validate(_item: KoreanTokenThrift): Unit = {
  }

  /**
   * Delegates to the item's own write, so validation and the order of fields on the wire are
   * decided there.
   */
  override def encode(_item: KoreanTokenThrift, _oproto: TProtocol): Unit = {
    _item.write(_oproto)
  }

  /**
   * Reads fields in whatever order they arrive until STOP. A field missing from the input keeps
   * its default (null text, 0 pos, false unknown), and a repeated id overwrites the earlier value.
   */
  override def decode(_iprot: TProtocol): KoreanTokenThrift = {
    var text: String = null
    var pos: Int = 0
    var unknown: Boolean = false
    // Stays null unless an unrecognised id appears, in which case the builder is created on first
    // use.
    var _passthroughFields: Builder[(Short, TFieldBlob), Map[Short, TFieldBlob]] = null
    var _done = false

    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 =>
            _field.`type` match {
              case TType.STRING =>
                text = readTextValue(_iprot)
              // A known id with the wrong wire type aborts decoding; for example, field 2 sent as
              // STRING reports expected=I32, actual=STRING.
              case _actualType =>
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'text' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 2 =>
            _field.`type` match {
              case TType.I32 =>
                pos = readPosValue(_iprot)
              case _actualType =>
                val _expectedType = TType.I32
                throw new TProtocolException(
                  "Received wrong type for field 'pos' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          case 3 =>
            _field.`type` match {
              case TType.BOOL =>
                unknown = readUnknownValue(_iprot)
              case _actualType =>
                val _expectedType = TType.BOOL
                throw new TProtocolException(
                  "Received wrong type for field 'unknown' (expected=%s, actual=%s).".format(
                    ttypeToHuman(_expectedType),
                    ttypeToHuman(_actualType)
                  )
                )
            }
          // TFieldBlob.read consumes the unknown value, which keeps the stream aligned, and keeps
          // its bytes for re-emission. If the same unknown id appears twice, the later blob
          // replaces the earlier one in the map.
          case _ =>
            if (_passthroughFields == null)
              _passthroughFields = Map.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
        }
        // Called after every field, passthrough ones included, to pair with readFieldBegin.
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new Immutable(
      text,
      pos,
      unknown,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Builds an instance with no passthrough fields.
   */
  def apply(
    text: String,
    pos: Int,
    unknown: Boolean
  ): KoreanTokenThrift =
    new Immutable(
      text,
      pos,
      unknown
    )

  /**
   * Returns the item itself, because the trait is already a Product3, so a pattern match yields
   * (text, pos, unknown).
   */
  def unapply(_item: KoreanTokenThrift): Option[Product3[String, Int, Boolean]] = Some(_item)

  private def readTextValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  private def writeTextField(text_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(TextField)
    writeTextValue(text_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeTextValue(text_item: String, _oprot: TProtocol): Unit = {
    _oprot.writeString(text_item)
  }

  private def readPosValue(_iprot: TProtocol): Int = {
    _iprot.readI32()
  }

  private def writePosField(pos_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(PosField)
    writePosValue(pos_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writePosValue(pos_item: Int, _oprot: TProtocol): Unit = {
    _oprot.writeI32(pos_item)
  }

  private def readUnknownValue(_iprot: TProtocol): Boolean = {
    _iprot.readBool()
  }

  private def writeUnknownField(unknown_item: Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeFieldBegin(UnknownField)
    writeUnknownValue(unknown_item, _oprot)
    _oprot.writeFieldEnd()
  }

  private def writeUnknownValue(unknown_item: Boolean, _oprot: TProtocol): Unit = {
    _oprot.writeBool(unknown_item)
  }

  /**
   * Names type bytes for the wrong-type error messages; any byte not listed maps to "UNKNOWN".
   */
  private def ttypeToHuman(byte: Byte): String = {
    // from https://github.com/apache/thrift/blob/master/lib/java/src/org/apache/thrift/protocol/TType.java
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
   * Codec that forwards both directions to the companion's logic.
   */
  object Immutable extends ThriftStructCodec3[KoreanTokenThrift] with Serializable {
    override def encode(_item: KoreanTokenThrift, _oproto: TProtocol): Unit = { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): KoreanTokenThrift = KoreanTokenThrift.decode(_iprot)
  }

  /**
   * The default read-only implementation of KoreanTokenThrift.  You typically should not need to
   * directly reference this class; instead, use the KoreanTokenThrift.apply method to construct
   * new instances.
   */
  class Immutable(
    val text: String,
    val pos: Int,
    val unknown: Boolean,
    override val _passthroughFields: Map[Short, TFieldBlob])
  extends KoreanTokenThrift {
    /**
     * Convenience constructor that starts with an empty passthrough map.
     */
    def this(
      text: String,
      pos: Int,
      unknown: Boolean
    ) = this(
      text,
      pos,
      unknown,
      Map.empty
    )
  }

  /**
   * This Proxy trait allows you to extend the KoreanTokenThrift trait with additional state or
   * behavior and implement the read-only methods from KoreanTokenThrift using an underlying
   * instance.
   */
  trait Proxy extends KoreanTokenThrift {
    /**
     * Implementers supply the wrapped instance, and each accessor below reads through it on every
     * call.
     */
    protected def _underlying_KoreanTokenThrift: KoreanTokenThrift
    override def text: String = _underlying_KoreanTokenThrift.text
    override def pos: Int = _underlying_KoreanTokenThrift.pos
    override def unknown: Boolean = _underlying_KoreanTokenThrift.unknown
    override def _passthroughFields: Map[Short, TFieldBlob] = _underlying_KoreanTokenThrift._passthroughFields
  }
}

trait KoreanTokenThrift
  extends ThriftStruct
  with Product3[String, Int, Boolean]
  with java.io.Serializable
{
  import KoreanTokenThrift._

  def text: String
  def pos: Int
  def unknown: Boolean

  /**
   * Empty by default; Immutable overrides it with the decoded or set blobs.
   */
  def _passthroughFields: Map[Short, TFieldBlob] = Map.empty

  def _1 = text
  def _2 = pos
  def _3 = unknown

  /**
   * A stored passthrough blob takes priority for its id. Otherwise the known field's value alone
   * is written with TCompactProtocol into a growable memory buffer. The buffer and protocol are
   * lazy, so an unknown id or a null text allocates nothing.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 =>
            // A null text produces no blob, in line with write, which omits a null text entirely.
            if (text ne null) {
              writeTextValue(text, _oprot)
              Some(KoreanTokenThrift.TextField)
            } else {
              None
            }
          case 2 =>
            writePosValue(pos, _oprot)
            Some(KoreanTokenThrift.PosField)
          case 3 =>
            writeUnknownValue(unknown, _oprot)
            Some(KoreanTokenThrift.UnknownField)
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          // Copies only the bytes actually written, because the backing array can be longer than
          // the buffer's length.
          val _data = java.util.Arrays.copyOfRange(_buff.getArray, 0, _buff.length)
          Some(TFieldBlob(_field, _data))
        case None =>
          None
      }
    }
  }

  /**
   * Ids without a blob are dropped, and duplicate ids collapse into a single map entry.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): Map[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Known ids decode the blob's bytes with that field's reader and leave passthrough untouched.
   * Any other id is added to passthrough, replacing an existing blob with the same id. The
   * original instance is never changed; a new Immutable is returned.
   */
  def setField(_blob: TFieldBlob): KoreanTokenThrift = {
    var text: String = this.text
    var pos: Int = this.pos
    var unknown: Boolean = this.unknown
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        text = readTextValue(_blob.read)
      case 2 =>
        pos = readPosValue(_blob.read)
      case 3 =>
        unknown = readUnknownValue(_blob.read)
      case _ =>
        _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      text,
      pos,
      unknown,
      _passthroughFields
    )
  }

  /**
   * Resets the field to the same default that decode gives a missing field, and drops any
   * passthrough entry under that id. An id that is neither known nor stored just produces an equal
   * copy.
   */
  def unsetField(_fieldId: Short): KoreanTokenThrift = {
    var text: String = this.text
    var pos: Int = this.pos
    var unknown: Boolean = this.unknown

    _fieldId match {
      case 1 =>
        text = null
      case 2 =>
        pos = 0
      case 3 =>
        unknown = false
      case _ =>
    }
    new Immutable(
      text,
      pos,
      unknown,
      _passthroughFields - _fieldId
    )
  }

  def unsetText: KoreanTokenThrift = unsetField(1)

  def unsetPos: KoreanTokenThrift = unsetField(2)

  def unsetUnknown: KoreanTokenThrift = unsetField(3)


  /**
   * Text is written only when it is non-null, but pos and unknown are always written, so after
   * unsetPos the output still carries pos=0. Passthrough blobs follow in the map's iteration
   * order, then the STOP marker.
   */
  override def write(_oprot: TProtocol): Unit = {
    KoreanTokenThrift.validate(this)
    _oprot.writeStructBegin(Struct)
    if (text ne null) writeTextField(text, _oprot)
    writePosField(pos, _oprot)
    writeUnknownField(unknown, _oprot)
    _passthroughFields.values foreach { _.write(_oprot) }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  /**
   * Passthrough blobs carry over unless a new map is passed explicitly.
   */
  def copy(
    text: String = this.text,
    pos: Int = this.pos,
    unknown: Boolean = this.unknown,
    _passthroughFields: Map[Short, TFieldBlob] = this._passthroughFields
  ): KoreanTokenThrift =
    new Immutable(
      text,
      pos,
      unknown,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[KoreanTokenThrift]

  /**
   * Compares the three product elements through ScalaRunTime._equals, then the passthrough maps.
   * hashCode ignores passthrough, which still gives equal objects equal hashes.
   */
  override def equals(other: Any): Boolean =
    _root_.scala.runtime.ScalaRunTime._equals(this, other) &&
      _passthroughFields == other.asInstanceOf[KoreanTokenThrift]._passthroughFields

  override def hashCode(): Int = _root_.scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = _root_.scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 3

  /**
   * Index 0 is text, 1 is pos and 2 is unknown; any other index throws, with the index as the
   * message.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.text
    case 1 => this.pos
    case 2 => this.unknown
    case _ => throw new IndexOutOfBoundsException(n.toString())
  }

  override def productPrefix: String = "KoreanTokenThrift"
}
