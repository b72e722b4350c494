/*
 * Maps a KClass to its Java class, replacing each of the eight primitive classes with its boxed
 * wrapper class; any other class comes back unchanged.
 */
package app.reflect

import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.reflect.KClass

val <T : Any> KClass<T>.javaClassOf: Class<T>
    get() {
        @Suppress("UNCHECKED_CAST")
        val clazz = (this as ClassBasedDeclarationContainer).jClass as Class<T>
        // For example, the primitive class named "int" becomes Int::class.javaObjectType, which is
        // java.lang.Integer.
        if (clazz.isPrimitive) {
            @Suppress("UNCHECKED_CAST")
            return when (clazz.name) {
                "double" -> Double::class.javaObjectType
                "int" -> Int::class.javaObjectType
                "byte" -> Byte::class.javaObjectType
                "char" -> Char::class.javaObjectType
                "long" -> Long::class.javaObjectType
                "boolean" -> Boolean::class.javaObjectType
                "float" -> Float::class.javaObjectType
                "short" -> Short::class.javaObjectType
                //其他常规类型不变
                else -> clazz
            } as Class<T>
        } else return clazz
    }
