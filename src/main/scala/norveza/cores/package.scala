package norveza

/**
 * The values that the @Bind and @extension expansions build on. Nothing subscribes to changes,
 * so a read is a plain read of the current value.
 */
package object cores {

  type ROB[T] = ROBindable[T]
  type B[T] = Bindable[T]

  /** A value that can be read. */
  trait ROBindable[T] {
    type tt = T
    def v: T
    def toROB: ROBindable[T] = this
  }

  /** A value that can be read and set. */
  trait Bindable[T] extends ROBindable[T] {
    def set(value: T): Unit
  }

  /** A read-only bindable whose value is the last event handled, null before the first. */
  class EventLike[T] extends ROBindable[T] {
    private var last: T = _
    def v: T = last
    private[norveza] def handle(event: T): Unit = last = event
  }

  private class Variable[T](var v: T) extends Bindable[T] {
    def set(value: T): Unit = v = value
  }

  def stopDetecting[T](block: => T): T = block

  // A Bindable or ROBindable stays itself, any other value becomes a new Bindable holding it.
  def idOrToB[T](x: Bindable[T]): Bindable[T] = x
  def idOrToB[T](x: ROBindable[T]): ROBindable[T] = x
  def idOrToB[T](x: T): Bindable[T] = new Variable(x)

  /** A new Bindable with no value yet. */
  def :=[T](): Bindable[T] = new Variable(null.asInstanceOf[T])

  /** Its value is get of a's current value; a value set is handed to put. */
  def VirtualBindable[A, T](a: ROBindable[A])(get: A => T)(put: T => Unit): Bindable[T] = new Bindable[T] {
    def v: T = get(a.v)
    def set(value: T): Unit = put(value)
  }

  /** Its value is to(a.v); setting x sets a to from(x). */
  def BidirectionalBindable[A, T](a: Bindable[A])(to: A => T)(from: T => A): Bindable[T] = new Bindable[T] {
    def v: T = to(a.v)
    def set(value: T): Unit = a.set(from(value))
  }
}
