/*
 * Builds wrapper members for a JavaFX class named inside an annotated def's body.
 * implGenerateMembersWithTypes reads the first annottee, resolves the named type with getType and
 * picks either all of its members or only its declared ones. It passes that symbol list to
 * createBindable and createEvents, then splices their trees into one block. Every generated tree
 * calls a term named `delegate`, which the expansion site must provide.
 */
package norveza.macros.anno

import collection.JavaConversions._
import javafx.event.Event
import javafx.event.EventHandler
import javafx.beans.property.Property
import javafx.beans.property.ReadOnlyProperty

/**
 * The self-type gives access to Impl's macro context `c` and its helpers.
 */
trait ImplGenerateMembers { this: Impl =>

  import c.universe._

  def propertyType = c.typeOf[Property[_]]
  def runnablePropType = c.typeOf[Property[Runnable]]
  def ROpropertyType = c.typeOf[ReadOnlyProperty[_]]
  def typeEventHandler = c.typeOf[EventHandler[_]]
  def typeEventHandlerGeneric = c.typeOf[EventHandler[_]]
  def typeKeyEventHandler = c.typeOf[EventHandler[_ >: Event]]
  def eventTypeProperty = c.typeOf[Property[_ <: EventHandler[_]]]

  /**
   * Keeps public, parameterless getters that are not named impl… and whose Property is either
   * Property[Runnable] or has an EventHandler first type argument. For example, onActionProperty
   * yields `private lazy val privateonAction = delegate.onActionProperty().toEvent` and `def
   * onAction = privateonAction`.
   */
  def createEvents(from: List[c.universe.Symbol]): List[Tree] = {
    from.filter(x =>
      !x.isPrivate && x.isPublic && x.isMethod
        && x.asMethod.returnType <:< propertyType && !x.asMethod.name.toString.startsWith("impl") && // skips every method whose name starts with impl
        (getArgsOfType(x.asMethod.returnType).getTypeArgs().headOption.map(_.typeConstructor == typeEventHandlerGeneric.typeConstructor).getOrElse(false)
          || x.asMethod.returnType <:< runnablePropType)
        &&
        x.asMethod.typeSignature.asInstanceOf[MethodType].params == Nil
        ).flatMap({ x =>
          val name = x.asMethod.name.toString
          val funName = TermName(name)
          val ending = "Property"
          name match {
            case name if name.endsWith(ending) =>
              val term = TermName(name.replace(ending, ""))
              val privateTerm = TermName("private" + name.replace(ending, ""))

              List(q"private lazy val $privateTerm  = delegate.$funName().toEvent",
                q"def $term = $privateTerm"
              )
            // Any selected getter whose name lacks the Property suffix aborts the expansion.
            case _ =>
              throw new Exception("Unknown Name" + name)
          }
        }).toList
  }

  /**
   * Keeps the property getters that createEvents rejects, and also read-only properties.
   * Property[Runnable] and EventHandler-typed properties are excluded, so no getter is wrapped
   * twice.
   */
  def createBindable(from: List[c.universe.Symbol]): List[Tree] = {
    from.filter(x =>
      !x.isPrivate && x.isPublic && x.isMethod &&
        (x.asMethod.returnType <:< propertyType ||
          x.asMethod.returnType <:< ROpropertyType) &&
          !(x.asMethod.returnType <:< runnablePropType) &&
          !x.asMethod.name.toString.startsWith("impl") && // skips every method whose name starts with impl
          !(getArgsOfType(x.asMethod.returnType).getTypeArgs().headOption.map(_.typeConstructor == typeEventHandlerGeneric.typeConstructor).getOrElse(false))
          && {
            x.asMethod.typeSignature.asInstanceOf[MethodType].params == Nil
          }).flatMap({ x =>
            val name = x.asMethod.name.toString
            val funName = TermName(name)
            val ending = "Property"
            name match {
              case name if name.endsWith(ending) =>
                val term = TermName(name.replace(ending, ""))
                // writable properties become vars, read-only ones vals
                if (x.asMethod.returnType <:< propertyType)
                  List(q"""
                         @norveza.wrapping.javafx.Bind var $term = delegate.$funName().toBindable
                      """)
                else
                  List(q"""
                         @norveza.wrapping.javafx.Bind val $term = delegate.$funName().toBindable
                        """)
              case _ =>
                throw new Exception("Unknown Name" + name)
            }
          }).toList
  }

  def implGenerateMembers(annottees: Tree*): Tree = implGenerateMembersWithTypes(Nil, annottees: _*)

  def implGenerateMembersWithTypes(types: List[TypeDef], annottees: Tree*): Tree = {

    val inputs = annottees.toList
    // Only the first annottee is read, and it must be a def. Any other shape raises a MatchError.
    val cc = inputs(0)
    cc match {
      case q"$mods def $name = $expr" =>
        val (tpe, decl) = expr match {
          // MembersDeep includes inherited members, while MembersFlat uses only the type's own
          // declarations.
          case q"MembersDeep[$javafxClass[..$args]]" =>
            val tpe = getType(types, javafxClass, args)
            (tpe, tpe.members.toList)
          case q"MembersFlat[$javafxClass[..$args]]" =>
            val tpe = getType(types, javafxClass, args)
            (tpe, tpe.decls.toList)
        }
        val defs = List(createBindable(decl), createEvents(decl), Nil).flatten

        // A unit literal is placed ahead of the generated definitions in the spliced block.
        q"..${List(Literal(Constant(()))) ++ defs}"
    }
  }
}
