/*
 * Rewrites an annotated class that takes one constructor parameter into a final wrapper, plus an
 * implicit conversion from the parameter's type to that wrapper, for use as a macro annotation.
 * The `self: Impl` type supplies the macro context `c` and `stopDetecting`. The generated
 * conversion looks the target object up in `norveza.macros.Extension.extensionMap`. It uses a
 * per-expansion marker object as the key.
 */
package norveza.macros.anno

trait ImplExtension { self: Impl =>
  import c.universe._

  def implExtension(annottees: Tree*): Tree = {
    val inputs = annottees.toList
    val cc = inputs(0)
    // With no companion annottee, a unit literal is spliced in its place.
    val companion = inputs.tail.headOption.getOrElse(Literal(Constant(())))
    // Fails with a MatchError during expansion unless the first parameter list holds exactly one
    // parameter.
    val q"$mods class $className[..$tpargs]($name: $tpe)(...$args) extends $classExtent[..$tpargs2] with ..$classWith { $self => ..$decls }" = cc
    val defName = TermName("to" + className)
    val defNameMemoize = TermName("to" + className + "Memoize")
    val stpargs = tpargs.map(_.name)
    // `freshName` gives each expanded class its own marker, so two extension classes never share a
    // map key.
    val marker = TermName(c.freshName("extensionMarker" + className))
    assert(!marker.toString.contains("["))
    val finalMod = Modifiers(Flag.FINAL)
    // Keeps the original annotations but drops every other modifier for FINAL.
    val classMod = Modifiers(finalMod.flags, finalMod.privateWithin, mods.annotations)
    val param = TermName(c.freshName())
    // The extension instance is created once per extended object and cached under the marker key
    q"""
        import scala.language.{implicitConversions => _}
        $classMod class $className[..$tpargs]($name: $tpe)(...$args) extends $classExtent[..$tpargs2] with ..$classWith { $self =>
          private def extended = $name
          ..$decls
        }
      
        $companion
        private[this] final val $marker = new AnyRef

        implicit final def $defName[..$tpargs]($param: $tpe)(...$args): $className[..$stpargs] = {
          val map = norveza.macros.Extension.extensionMap($param)
          val v = map.get($marker)
          if (v ne null) {
            v.asInstanceOf[$className[..$stpargs]]
          } else {
            val extension = stopDetecting(new $className($param))
            map.put($marker, extension)
            extension.asInstanceOf[$className[..$stpargs]]
          }
        }
     """
  }

}
