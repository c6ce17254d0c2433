/*
 * Tree utilities for Impl's macro context c: they read modifiers off definition trees to test
 * privacy, spot bare type trees, and resolve an applied type by typechecking a throwaway trait. A
 * mutable counter id numbers each debug line printed.
 */
package norveza.macros.anno

trait ImplUtil { this: Impl =>
  import c.universe._

  var id = 0

  def isEmptyType(x: Tree): Boolean = {
    x match {
      case TypeTree() => true
      case _ => false
    }
  }

  def getModifiers(x: Tree): Modifiers = {
    x match {
      case q"$mods val $name: $t = $v" => mods
      case q"$mods var $name = $v" => mods
      case q"$mods def $name[..$a](...$b): $t = $v" => mods
      case q"$mods type $t[..$a] = $v" => mods
      case q"$mods class $tname[..$a] $ctorMods(...$p) extends { ..$ethises } with ..$ps { $tselfType => ..$stats }" => mods
      case q"$mods trait $tname[..$a] extends { ..$ethises } with ..$ps { $tselfType => ..$stats }" => mods
      case q"$mods object $tname extends { ..$ethises } with ..$ps { $tselfType => ..$stats }" => mods
      case _ =>
        // take the modifiers of a plain val without any modifiers
        val q"$mods val a = 1" = q"val a = 1"
        mods
    }
  }

  /**
   * Trees matching no pattern get plain-val modifiers, so they count as not private.
   */
  def isPrivate(x: Tree): Boolean = getModifiers(x).hasFlag(Flag.PRIVATE)

  def createUniquteId: Int = {
    id += 1
    id
  }

  /**
   * Shadows Predef.println in the mixing class, so the third call prints "3 x".
   */
  def println(x: Any) = Predef.println(createUniquteId + " " + x)

  // resolves the applied type by typechecking a dummy trait declaring it
  def getType(typeDec: List[Tree], x: Tree, args: List[Tree]) = {
    import scala.util._
    Try {
      // Declaring x[..args] as a method result lets the compiler resolve it with typeDec in scope.
      c.typecheck(
        q"""
           trait AXY[..$typeDec] {
              def a : $x[..$args]
            }
         """
      )
    } match {
      case Failure(e) =>
        println("couldn't typecheck: " + (q"def a : $x"))
        println(showRaw(q"val a : $x"))
        e.printStackTrace()
        // Rethrown after logging so the macro fails instead of returning no type.
        throw e
      case Success(q"$mods trait AXY[..$tparams] extends { ..$earlydefns } with ..$parents { def a: $tpt }") =>
        tpt.tpe
    }
  }

  implicit class getArgsOfType(x: Type) {
    def getTypeArgs(): List[Type] = {
      x.asInstanceOf[TypeRefApi].args
    }
  }

}
