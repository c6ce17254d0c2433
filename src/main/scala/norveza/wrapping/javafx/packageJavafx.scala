package norveza.wrapping

import scala.language.experimental.macros
import scala.language.implicitConversions

import _root_.javafx.beans.property.{Property, ReadOnlyProperty}
import _root_.javafx.event.{Event, EventHandler}
import norveza.cores.{Bindable, EventLike, ROBindable}

/**
 * The annotations' macroTransforms expand through the macro bundle norveza.macros.anno.Impl.
 * Every ??? body here (MembersFlat, MembersDeep, _GenEnumMem) has type Nothing, so each member
 * typechecks at any use site but throws scala.NotImplementedError if it is ever evaluated at run time.
 */
package object javafx {

  /**
   * Binds selected JavaFX properties to annotated (inside @Template) variables.
   */
  class Bind extends scala.annotation.StaticAnnotation {
    /**
     * A macroTransform taking varargs annottees is the entry point macro paradise looks for on a
     * StaticAnnotation; every annotation class below repeats this same shape.
     */
    def macroTransform(annottees: Any*): Any = macro norveza.macros.anno.Impl.implBind
  }

  /**
   * Makes the datatype in the annotated (inside @Template) variable Rx<..> observable.
   */
  class BindableImplicit extends scala.annotation.StaticAnnotation {
    def macroTransform(annottees: Any*): Any = macro norveza.macros.anno.Impl.implBindableImplicit
  }

  /**
   * Marker for Template to indicate which type is a wrapped class.
   *
   * @tparam T Type of wrapped value representing fx-control of type T
   */
  trait ToWrap[T]

  /**
   * Annotation used to mark a class as a Template for wrapping.
   */
  class Template extends scala.annotation.StaticAnnotation {
    def macroTransform(annottees: Any*): Any = macro norveza.macros.anno.Impl.implTemplate
  }

  /**
   * Marks a field inside a @Template of being wrapped.
   */
  class Wrap extends scala.annotation.StaticAnnotation {
    def macroTransform(annottees: Any*): Any = macro norveza.macros.anno.Impl.implWrap
  }

  /**
   * With the annotation [[GenerateMembers]]
    *  the pseudonyms for all the members of T can be referenced.
    *
    * Only the most recently derived members will be put in scope
    *
    * @tparam T The type with members
   */
  def MembersFlat[T] = ???

  /**
   * With the annotation [[GenerateMembers]]
    * the pseudonyms for ALL the members of T can be referenced.
   *
   * Will produce a deep flat dependency tree without duplicates to be used as leafs.
   * If you want the closest match to the members of T, use [[MembersFlat]]
   *
   * @tparam T The type with members
   */
  def MembersDeep[T] = ???

  /**
   * Generates pseudonyms for members of enum, so members can be referenced
   * without EnumType.Member, but simply Member.
   */
  class GenerateMembers extends scala.annotation.StaticAnnotation {
    def macroTransform(annottees: Any*): Any = macro norveza.macros.anno.Impl.implGenerateMembers
  }

  /**
   * Annotation to put onto a enum type. That enum type will get a macro extension of
   * a generated list of members. (Can not be referred by name, for that use the [[GenerateMembers]]
   * annotation)
   */
  class GenEnumMem extends scala.annotation.StaticAnnotation {
    def macroTransform(annottees: Any*): Any = macro norveza.macros.anno.Impl.implGenEnumMem
  }

  /**
   * Macro function that is extended by the [[GenEnumMem]] annotation.
   * Will produce an iterable of all enum values to be traversed.
   *
   * @tparam T Enumeration type
   */
  def _GenEnumMem[T] = ???

  /** toBindable, for the members that [[GenerateMembers]] generates: the property itself, read and written. */
  implicit class PropertyToBindable[T](property: Property[T]) {
    def toBindable: Bindable[T] = new Bindable[T] {
      def v: T = property.getValue
      def set(value: T): Unit = property.setValue(value)
    }
  }

  implicit class ReadOnlyPropertyToBindable[T](property: ReadOnlyProperty[T]) {
    def toBindable: ROBindable[T] = new ROBindable[T] {
      def v: T = property.getValue
    }
  }

  /** toEvent installs a handler on the property; the EventLike holds the last event it handled. */
  implicit class EventPropertyToEvent[E <: Event](property: Property[_ >: EventHandler[E]]) {
    def toEvent: EventLike[E] = {
      val event = new EventLike[E]
      property.setValue(new EventHandler[E] { def handle(e: E): Unit = event.handle(e) })
      event
    }
  }

  implicit class RunnablePropertyToEvent(property: Property[Runnable]) {
    def toEvent: EventLike[Unit] = {
      val event = new EventLike[Unit]
      property.setValue(new Runnable { def run(): Unit = event.handle(()) })
      event
    }
  }
}
