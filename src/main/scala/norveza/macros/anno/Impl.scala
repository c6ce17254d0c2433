/*
 * A whitebox macro bundle that mixes in the annotation traits and re-exposes their entry points
 * through super calls. implToBindable appends Bindable to the last name of a reference and checks
 * that the result types as ROB[_]. implBindableImplicit wraps an annotated class or def whose
 * first parameter has type tc[x] in a block that adds an implicit macro conversion from x.
 */
package norveza.macros.anno

import scala.reflect.macros.whitebox.Context

class Impl(final val c: Context) extends ImplGenEnumMem with ImplGenerateMembers with ImplTemplate with ImplUtil
with ImplWrap with ImplBind with ImplExtension with ImplGenerateGlobals with ImplCreateImportTrait with ImplExpandAnnotation {
  import c.universe._
  import scala.util.Try

  // entry points, delegating to the implementing traits
  override def implGenEnumMem(annottees: c.Tree*): c.Tree = super.implGenEnumMem(annottees: _*)
  override def implWrap(annottees: c.Tree*): c.Tree = super.implWrap(annottees: _*)
  override def implGenerateMembers(annottees: c.Tree*): c.Tree = super.implGenerateMembers(annottees: _*)
  override def implBind(annottees: c.Tree*): c.Tree = super.implBind(annottees: _*)
  override def implExtension(annottees: c.Tree*): c.Tree = super.implExtension(annottees: _*)
  override def implGenerateGlobals(annottees: c.Tree*): c.Tree = super.implGenerateGlobals(annottees: _*)
  override def implCreateImportTrait(annottees: c.Tree*): c.Tree = super.implCreateImportTrait(annottees: _*)
  override def implTemplate(annottees: c.Tree*): c.Tree = super.implTemplate(annottees: _*)
  override def implTemplateDynamicApply(name: c.Tree)(args: c.Tree*): c.Tree = super.implTemplateDynamicApply(name)(args: _*)
  override def implTemplateDynamicSelect(name: c.Tree): c.Tree = super.implTemplateDynamicSelect(name)
  override def prefixThis(arg: c.Tree*): c.Tree = super.prefixThis(arg: _*)
  override def prefixThisEmpty: c.Tree = super.prefixThisEmpty

  def implToBindable(arg: c.Tree): c.Tree = {
    // Appends Bindable to the final name, so a.b.foo becomes a.b.fooBindable. For foo[Int](y) it
    // recurses into the applied function and gives fooBindable[Int](y). Any other shape reports an
    // error, and ??? then aborts the expansion.
    def modifyLast(x: Tree): Tree = x match {
      case q"$prefix.${TermName(x)}" ⇒
        q"$prefix.${TermName(x + "Bindable")}"
      case q"${Ident(TermName(x))}" ⇒
        Ident(TermName(x + "Bindable"))
      // This pattern also matches a tree with no type arguments and no argument lists, binding fun
      // to the tree itself. Without the guard, modifyLast would recurse on the same tree forever.
      case q"$fun[..$tps](...$args)" if tps != Nil || args != Nil ⇒
        q"${modifyLast(fun)}[..$tps](...$args)"
      case _ =>
        c.error(c.enclosingPosition, arg + " is not a Bindable.")
        ???
    }
    val bind = modifyLast(arg)
    val checked = Try {
      c.typecheck(q"$bind: ROB[_]")
    }
    // The rewritten tree is still returned, because the reported error alone fails compilation.
    if (checked.isFailure) {
      c.error(c.enclosingPosition, arg + " and " + bind + " is not defined.")
    }
    bind
  }

  def implBindableImplicit(annottees: c.Tree*): c.Tree = {
    val cc = annottees(0)
    cc match {
      // The class's first parameter list must hold exactly one parameter of type tc[x]; a
      // companion, the second annottee, is kept as it is.
      case q"$mods class $tpname[..$tparams] $ctorMods($pname: $tc[$x])(...$restParamss) extends { ..$earlydefs } with ..$parents { $self => ..$stats }" =>
        val tparams2 = tparams.map { case TypeDef(_, tpname, _, _) => Ident(tpname) }
        val newFunName = TermName(c.freshName(tpname + "toBindable"))
        // The choice rests on the type name as written, not its resolved type. Any other name
        // raises a MatchError.
        val writeable = tc match {
          case tq"B" => true
          case tq"Bindable" => true
          case tq"ROB" => false
          case tq"ROBindable" => false
          case tq"EventLike" => false
        }
        // Writable types get addAnyToBindable and read-only ones addAnyToROBindable. Both produce
        // tpname applied to its own parameters, for example Foo[A] for class Foo[A].
        if (writeable)
          q"""{
        import scala.language.experimental.macros
        ..$annottees
        implicit def $newFunName[..$tparams](x: $x): $tpname[..$tparams2] = macro norveza.internal.macros.Impls.addAnyToBindable
      }"""
        else
          q"""{
        import scala.language.experimental.macros
        ..$annottees
        implicit def $newFunName[..$tparams](x: $x): $tpname[..$tparams2] = macro norveza.internal.macros.Impls.addAnyToROBindable
      }"""
      // For a def, tc is not inspected: the conversion always uses addAnyToBindable with the def's
      // result type, and only the first annottee is emitted.
      case q"$mods def $tname[..$tparams]($pname: $tc[$x])(...$restParamss): $tpt = $rhs" =>
        val newFunName = TermName(c.freshName(tname + "toBindable"))
        q"""{
        import scala.language.experimental.macros
        $cc
        implicit def $newFunName[..$tparams](x: $x): $tpt = macro norveza.internal.macros.Impls.addAnyToBindable
      }"""
    }
  }
}
