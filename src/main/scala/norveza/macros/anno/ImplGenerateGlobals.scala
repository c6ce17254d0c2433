/*
 * Macro annotation support: for an annotated class, it re-emits the class with its statements
 * flattened and emits a set of macro forwarders for each non-private val, var and def, placed
 * beside the class and its companion. Each forwarder expands at its call site through
 * prefixThisEmpty or prefixThis, which re-target the call onto `this.extended` when that
 * typechecks, else onto `this`. A shared map in the companion object keeps a name from being
 * emitted twice in one scope for one source file.
 */
package norveza.macros.anno

object ImplGenerateGlobals {
  /**
   * Forwarders already emitted, keyed by the scope they went into and their name, each with the
   * source file then being compiled, so a name is emitted once per scope each time its file is
   * compiled.
   */
  var createdGlobals: Map[String, AnyRef] = Map.empty
}

trait ImplGenerateGlobals {
  this: Impl =>

  import c.universe._
  import scala.util.Try

  /**
   * The arguments are ignored, because the macro application that prefixThisEmpty rewrites already
   * carries them inside its Apply nodes.
   */
  def prefixThis(arg: c.Tree*): c.Tree = prefixThisEmpty

  /**
   * Untypechecking the rewritten tree lets the compiler type it afresh at the call site, for
   * example turning `foo(1)` into `this.foo(1)`.
   */
  def prefixThisEmpty: c.Tree = c.untypecheck({
    prependThis(c.macroApplication, { // TODO test this with nested
      if (Try(c.typecheck(q"this.extended")).isSuccess) {
        q"this.extended"
      } else {
        q"this"
      }
    })
  })

  /**
   * Descends through Apply heads and keeps each argument list, so only the innermost name is
   * re-selected on n; a bare `this` becomes n itself, and any other shape is printed and then
   * aborts via ???.
   */
  private def prependThis(arg: c.Tree, n: Tree): c.Tree = {
    arg match {
      case x: TermName                => q"$n.$x" // TODO why are idents not matched?
      case Ident(term: TermName)      => q"$n.$term"
      case Select(_, term: TermName)  => q"$n.$term"
      case Apply(x, y)                => Apply(prependThis(x, n), y)
      case This(x)                    => n
      case _ =>
        println("couldn't match: " + arg)
        println("couldn't match: " + showRaw(arg))
        ???
    }
  }

  /**
   * Annottees are the class first and then an optional companion; a missing companion is replaced
   * by a unit literal.
   */
  def implGenerateGlobals(annottees: c.Tree*): c.Tree = {
    val inputs = annottees.toList
    val input = inputs(0)
    val companion = inputs.tail.headOption.getOrElse(Literal(Constant(())))

    // collect variables and methods
    val q"$mods class $tpname[..$tparams] $ctorMods(...$paramss) extends { ..$earlydefns } with ..$parents { $self => ..$stats }" = input
    // Auxiliary constructors get no forwarders, and blocks are spliced into the class body so that
    // their declarations are treated as members.
    val stats2 = expandScope(stats, tparams).flatMap(expandStat)

    val globals = stats2
        .flatMap(globalsOf)

    q"""
      $mods class $tpname[..$tparams] $ctorMods(...$paramss) extends { ..$earlydefns } with ..$parents { $self => ..$stats2 }
      $companion
      ..$globals
     """
  }

  private def containsAnnotation(mod: Modifiers, cond: Tree => Boolean) = {
    !mod.annotations.filter(cond).isEmpty
  }

  private def containsBind(mod: Modifiers) = containsAnnotation(mod, isBind)

  private def containsGenerateMembers(mod: Modifiers) = containsAnnotation(mod, isGenerateMembers)

  private def isBind(tree: Tree) = tree match {
    case q"new Bind" => true
    case _ => false
  }

  private def isGenerateMembers(tree: Tree) = tree match {
    case q"new GenerateMembers" => true
    case _ => false
  }

  private def expandStat(tree: c.Tree): List[c.Tree] = {
    tree match {
      case q"$mods def this(...$paramss) = { this(..$args); ..$inits }" => Nil
      case q"{ ..$decls }" => decls
      case _ => List(tree)
    }
  }

  private def globalsOf(tree: c.Tree): List[c.Tree] = {
    tree match {
      // Each private case must come before its general case, since the general pattern would also
      // match private members.
      case q"private val $name: $tpt = $rhs" => Nil
      case q"$mods val $name: $tpt = $rhs" => createGlobal(name.toString)

      case q"private var $name: $tpt = $rhs" => Nil
      case q"$mods var $name: $tpt = $rhs" => createGlobal(name.toString)

      case q"private def $name[..$tparams](...$paramss): $tpt = $rhs" => Nil
      case q"$mods def $name[..$tparams](...$paramss): $tpt = $rhs" => createGlobal(name.toString)

      case _ => Nil
    }
  }

  // macro getter and setter, with and without arguments, forwarding to Impl.prefixThisEmpty / Impl.prefixThis
  private def createGlobal(name: String): List[c.Tree] = {
    // Getter and setter share one key; for example `x_$eq` becomes `x`.
    var name_ = name
    while (name_.endsWith("_$eq")) {
      name_ = name_.replace("_$eq", "")
    }

    // For example, owner `p.O` and name `x` give the key `p.O.x`.
    val key = c.internal.enclosingOwner.fullName + "." + name_
    val source = c.enclosingPosition.source
    // A name is emitted when its key is absent or was recorded with another source object;
    // emitting it records the current one.
    if (!ImplGenerateGlobals.createdGlobals.get(key).exists(_ eq source)) {
      ImplGenerateGlobals.createdGlobals += key -> source

      val setter = TermName(name_ + "_$eq")

      // Forwarders for the getter and setter names, each in a form without arguments and a form
      // with varargs.
      List(
        q"def ${TermName(name_)}: Any = macro norveza.macros.anno.Impl.prefixThisEmpty",
        q"def $setter: Any = macro norveza.macros.anno.Impl.prefixThisEmpty",
        q"def ${TermName(name_)}(arg: Any*): Any = macro norveza.macros.anno.Impl.prefixThis",
        q"def $setter(arg: Any*): Any = macro norveza.macros.anno.Impl.prefixThis"
      )
    } else {
      Nil
    }
  }

}
