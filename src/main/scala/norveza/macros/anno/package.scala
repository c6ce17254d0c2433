/*
 * Declares three macro annotations whose macroTransform hands the annotated definitions to an Impl
 * method, which returns their expansion.
 */
package norveza.macros

import language.experimental.macros

package object anno {

  /** Macro annotations, expanded by the macro bundle Impl. */
  class extension extends annotation.StaticAnnotation {
    def macroTransform(annottees: Any*): Any = macro Impl.implExtension
  }
  class GenerateGlobals extends annotation.StaticAnnotation {
    def macroTransform(annottees: Any*): Any = macro Impl.implGenerateGlobals
  }
  class CreateImportTrait extends annotation.StaticAnnotation {
    def macroTransform(annottees: Any*): Any = macro Impl.implCreateImportTrait
  }
  /**
   * Its apply accepts arguments of any type and count, and returns an A.
   */
  trait NoNew[A] { def apply(args: Any*): A }
}
