/*
 * Reads and writes a Thrift struct pairing a string chunk (field 1) with a set of strings (field
 * 2). Decoding walks the fields until STOP, fills the two known fields and keeps every other field
 * id as a raw TFieldBlob. Writing emits the known fields and then replays those blobs, so unknown
 * fields survive a decode and re-encode. Immutable is the concrete value. Proxy forwards to
 * another instance. getFieldBlob, setField and unsetField work on one field id at a time through
 * the same private read and write helpers.
 */
package com.twitter.penguin.korean.v1.thriftscala

import com.twitter.scrooge.{
  TFieldBlob, ThriftStruct, ThriftStructCodec3, ThriftStructFieldInfo}
import org.apache.thrift.protocol._
import org.apache.thrift.transport.TMemoryBuffer
import java.util.Arrays
import scala.collection.immutable.{Map => ImmutableMap}
import scala.collection.mutable.Builder
import scala.collection.{Map, Set}

object ConjugationItem extends ThriftStructCodec3[ConjugationItem] with Serializable {
  /**
   * Shared result for decode when no unknown field was seen, so no builder is created in that
   * case.
   */
  private val NoPassthroughFields = ImmutableMap.empty[Short, TFieldBlob]
  val Struct = new TStruct("ConjugationItem")
  /**
   * Ids 1 and 2 here must match the id cases in decode, getFieldBlob, setField and unsetField.
   */
  val ChunkField = new TField("chunk", TType.STRING, 1)
  val ChunkFieldManifest = implicitly[Manifest[String]]
  val ConjugationField = new TField("conjugation", TType.SET, 2)
  val ConjugationFieldManifest = implicitly[Manifest[Set[String]]]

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
      ImmutableMap[String, String](),
      ImmutableMap[String, String]()
    ),
    new ThriftStructFieldInfo(
      ConjugationField,
      false,
      ConjugationFieldManifest,
      None,
      Some(implicitly[Manifest[String]]),
      ImmutableMap[String, String](),
      ImmutableMap[String, String]()
    )
  )

  lazy val structAnnotations: ImmutableMap[String, String] =
    ImmutableMap[String, String]()

  /**
   * No field of this struct needs checking.
   */
  def validate(_item: ConjugationItem) {
  }

  /**
   * Delegates to the item's write, so validation and the passthrough fields are handled there.
   */
  override def encode(_item: ConjugationItem, _oproto: TProtocol) { _item.write(_oproto) }

  /**
   * Fields may arrive in any order. A missing chunk stays null and a missing conjugation stays an
   * empty set. If an id repeats, the later value overwrites the earlier one.
   */
  override def decode(_iprot: TProtocol): ConjugationItem = {
    var chunk: String = null
    var conjugation: Set[String] = Set()
    // Stays null until the first unknown id appears.
    var _passthroughFields: Builder[(Short, TFieldBlob), ImmutableMap[Short, TFieldBlob]] = null
    var _done = false
    _iprot.readStructBegin()
    while (!_done) {
      val _field = _iprot.readFieldBegin()
      if (_field.`type` == TType.STOP) {
        _done = true
      } else {
        _field.id match {
          case 1 => { /* chunk */
            _field.`type` match {
              case TType.STRING => {
                chunk = readChunkValue(_iprot)
              }
              // A known id with the wrong wire type fails instead of being skipped. For example,
              // field 1 sent as I32 gives "expected=STRING, actual=I32".
              case _actualType => {
                val _expectedType = TType.STRING
                throw new TProtocolException(
                  "Received wrong type for field 'chunk' (expected=%s, actual=%s)."
                    .format(
                      ttypeToHuman(_expectedType),
                      ttypeToHuman(_actualType)
                    )
                )
              }
            }
          }
          case 2 => { /* conjugation */
            _field.`type` match {
              case TType.SET => {
                conjugation = readConjugationValue(_iprot)
              }
              case _actualType => {
                val _expectedType = TType.SET
                throw new TProtocolException(
                  "Received wrong type for field 'conjugation' (expected=%s, actual=%s)."
                    .format(
                      ttypeToHuman(_expectedType),
                      ttypeToHuman(_actualType)
                    )
                )
              }
            }
          }
          // TFieldBlob.read consumes the field's value, which keeps the protocol positioned at the
          // next field header.
          case _ => {
            if (_passthroughFields == null)
              _passthroughFields = ImmutableMap.newBuilder[Short, TFieldBlob]
            _passthroughFields += (_field.id -> TFieldBlob.read(_field, _iprot))
          }
        }
        _iprot.readFieldEnd()
      }
    }
    _iprot.readStructEnd()

    new Immutable(
      chunk,
      conjugation,
      if (_passthroughFields == null)
        NoPassthroughFields
      else
        _passthroughFields.result()
    )
  }

  /**
   * Builds with no passthrough fields, through the two-argument Immutable constructor.
   */
  def apply(
    chunk: String,
    conjugation: Set[String] = Set()
  ): ConjugationItem =
    new Immutable(
      chunk,
      conjugation
    )

  /**
   * Returns the item itself as the Product2, so a match yields (chunk, conjugation). Passthrough
   * fields are not exposed.
   */
  def unapply(_item: ConjugationItem): Option[Product2[String, Set[String]]] = Some(_item)


  @inline private def readChunkValue(_iprot: TProtocol): String = {
    _iprot.readString()
  }

  @inline private def writeChunkField(chunk_item: String, _oprot: TProtocol) {
    _oprot.writeFieldBegin(ChunkField)
    writeChunkValue(chunk_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeChunkValue(chunk_item: String, _oprot: TProtocol) {
    _oprot.writeString(chunk_item)
  }

  /**
   * Reads exactly the declared count of strings. Repeated strings collapse in the HashSet, so a
   * header of 3 with elements "a","a","b" gives a set of 2.
   */
  @inline private def readConjugationValue(_iprot: TProtocol): Set[String] = {
    val _set = _iprot.readSetBegin()
    if (_set.size == 0) {
      _iprot.readSetEnd()
      Set.empty[String]
    } else {
      val _rv = new scala.collection.mutable.HashSet[String]
      var _i = 0
      while (_i < _set.size) {
        _rv += {
          _iprot.readString()
        }
        _i += 1
      }
      _iprot.readSetEnd()
      _rv
    }
  }

  @inline private def writeConjugationField(conjugation_item: Set[String], _oprot: TProtocol) {
    _oprot.writeFieldBegin(ConjugationField)
    writeConjugationValue(conjugation_item, _oprot)
    _oprot.writeFieldEnd()
  }

  @inline private def writeConjugationValue(conjugation_item: Set[String], _oprot: TProtocol) {
    // The header carries the element type and the set's current size, and is written before any
    // elements.
    _oprot.writeSetBegin(new TSet(TType.STRING, conjugation_item.size))
    conjugation_item.foreach { _item =>
      _oprot.writeString(_item)
    }
    _oprot.writeSetEnd()
  }


  /**
   * Used only to build readable wrong-type messages. Any byte not listed becomes "UNKNOWN".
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
   * Codec whose encode and decode both delegate to the companion's logic.
   */
  object Immutable extends ThriftStructCodec3[ConjugationItem] with Serializable {
    override def encode(_item: ConjugationItem, _oproto: TProtocol) { _item.write(_oproto) }
    override def decode(_iprot: TProtocol): ConjugationItem = ConjugationItem.decode(_iprot)
  }

  /**
   * The default read-only implementation of ConjugationItem.  You typically should not need to
   * directly reference this class; instead, use the ConjugationItem.apply method to construct
   * new instances.
   */
  class Immutable(
      val chunk: String,
      val conjugation: Set[String],
      override val _passthroughFields: ImmutableMap[Short, TFieldBlob])
    extends ConjugationItem {
    /**
     * Secondary constructor used by apply, with an empty passthrough map.
     */
    def this(
      chunk: String,
      conjugation: Set[String] = Set()
    ) = this(
      chunk,
      conjugation,
      Map.empty
    )
  }

  /**
   * Forwards all fields to an underlying ConjugationItem.
   */
  trait Proxy extends ConjugationItem {
    /**
     * Supplied by the implementer. Each accessor, including the passthrough map, reads from it on
     * every call.
     */
    protected def _underlying_ConjugationItem: ConjugationItem
    override def chunk: String = _underlying_ConjugationItem.chunk
    override def conjugation: Set[String] = _underlying_ConjugationItem.conjugation
    override def _passthroughFields = _underlying_ConjugationItem._passthroughFields
  }
}

trait ConjugationItem
  extends ThriftStruct
  with scala.Product2[String, Set[String]]
  with java.io.Serializable
{
  import ConjugationItem._

  def chunk: String
  def conjugation: Set[String]

  /**
   * Empty here. Immutable overrides it with the map captured by decode or setField.
   */
  def _passthroughFields: ImmutableMap[Short, TFieldBlob] = ImmutableMap.empty

  /**
   * These back Product2, and through it unapply and the productElement-based equality.
   */
  def _1 = chunk
  def _2 = conjugation

  /**
   * Gets a field value encoded as a binary blob using TCompactProtocol.  Passthrough fields
   * are checked first; known fields are encoded only when set.
   */
  def getFieldBlob(_fieldId: Short): Option[TFieldBlob] = {
    // Lazy, so the buffer and protocol are only created when a known field must be encoded. A
    // passthrough hit or an unknown id never allocates them.
    lazy val _buff = new TMemoryBuffer(32)
    lazy val _oprot = new TCompactProtocol(_buff)
    _passthroughFields.get(_fieldId) orElse {
      val _fieldOpt: Option[TField] =
        _fieldId match {
          case 1 =>
            // A null chunk counts as unset and yields None rather than a blob.
            if (chunk ne null) {
              // Only the value bytes go into the buffer. The field header is carried separately by
              // the TField placed in the blob.
              writeChunkValue(chunk, _oprot)
              Some(ConjugationItem.ChunkField)
            } else {
              None
            }
          case 2 =>
            if (conjugation ne null) {
              writeConjugationValue(conjugation, _oprot)
              Some(ConjugationItem.ConjugationField)
            } else {
              None
            }
          case _ => None
        }
      _fieldOpt match {
        case Some(_field) =>
          // Copies just the bytes written. The buffer's backing array can be larger than its
          // content, starting at 32.
          val _data = Arrays.copyOfRange(_buff.getArray, 0, _buff.length)
          Some(new TFieldBlob(_field, _data))
        case None =>
          None
      }
    }
  }

  /**
   * Collects the blobs of all given field ids that have a value.
   */
  def getFieldBlobs(ids: TraversableOnce[Short]): ImmutableMap[Short, TFieldBlob] =
    (ids flatMap { id => getFieldBlob(id) map { id -> _ } }).toMap

  /**
   * Returns a copy with the field of the blob's id set from the blob; unknown ids are
   * kept as passthrough fields.
   */
  def setField(_blob: TFieldBlob): ConjugationItem = {
    // Starts from the current values, so only the field named by the blob changes in the returned
    // copy.
    var chunk: String = this.chunk
    var conjugation: Set[String] = this.conjugation
    var _passthroughFields = this._passthroughFields
    _blob.id match {
      case 1 =>
        // _blob.read yields a protocol over the blob's bytes, decoded with the same helper decode
        // uses.
        chunk = readChunkValue(_blob.read)
      case 2 =>
        conjugation = readConjugationValue(_blob.read)
      // Adding to the immutable map replaces any earlier blob with the same id.
      case _ => _passthroughFields += (_blob.id -> _blob)
    }
    new Immutable(
      chunk,
      conjugation,
      _passthroughFields
    )
  }

  /**
   * Returns a copy with the given field reset to its default and removed from the
   * passthrough fields.
   */
  def unsetField(_fieldId: Short): ConjugationItem = {
    // Field 1 resets to null, which write then omits. Field 2 resets to an empty set, which write
    // still emits as a zero-length set.
    var chunk: String = this.chunk
    var conjugation: Set[String] = this.conjugation

    _fieldId match {
      case 1 =>
        chunk = null
      case 2 =>
        conjugation = Set()
      case _ =>
    }
    // The id is removed from the passthrough map for every id, including 1 and 2 and any unknown
    // id.
    new Immutable(
      chunk,
      conjugation,
      _passthroughFields - _fieldId
    )
  }

  def unsetChunk: ConjugationItem = unsetField(1)

  def unsetConjugation: ConjugationItem = unsetField(2)


  /**
   * validate checks nothing here. The known fields go out in id order, then the passthrough blobs,
   * then the STOP marker that decode's loop waits for.
   */
  override def write(_oprot: TProtocol) {
    ConjugationItem.validate(this)
    _oprot.writeStructBegin(Struct)
    if (chunk ne null) writeChunkField(chunk, _oprot)
    if (conjugation ne null) writeConjugationField(conjugation, _oprot)
    // Blobs are written in the map's iteration order, not necessarily by id.
    _passthroughFields.values foreach { _.write(_oprot) }
    _oprot.writeFieldStop()
    _oprot.writeStructEnd()
  }

  def copy(
    chunk: String = this.chunk,
    conjugation: Set[String] = this.conjugation,
    _passthroughFields: ImmutableMap[Short, TFieldBlob] = this._passthroughFields
  ): ConjugationItem =
    new Immutable(
      chunk,
      conjugation,
      _passthroughFields
    )

  override def canEqual(other: Any): Boolean = other.isInstanceOf[ConjugationItem]

  /**
   * ScalaRunTime._equals compares the product elements after canEqual. Passthrough fields must
   * also match.
   */
  override def equals(other: Any): Boolean =
    scala.runtime.ScalaRunTime._equals(this, other) &&
      _passthroughFields == other.asInstanceOf[ConjugationItem]._passthroughFields

  /**
   * Hashes only chunk and conjugation. This stays consistent with equals, because equal items
   * always share those values.
   */
  override def hashCode(): Int = scala.runtime.ScalaRunTime._hashCode(this)

  override def toString(): String = scala.runtime.ScalaRunTime._toString(this)


  override def productArity: Int = 2

  /**
   * Indices are zero-based, matching _1 and _2. Any index other than 0 or 1 throws.
   */
  override def productElement(n: Int): Any = n match {
    case 0 => this.chunk
    case 1 => this.conjugation
    case _ => throw new IndexOutOfBoundsException(n.toString)
  }

  /**
   * Used by toString, so an item with chunk "a" built with Set("b") prints as
   * ConjugationItem(a,Set(b)).
   */
  override def productPrefix: String = "ConjugationItem"
}
