/*
 * Pins two Kotlin helpers from plain JUnit. getJavaClassOf maps a primitive KClass to its wrapper
 * class but leaves void and reference types unchanged. toArrayList builds a list from its
 * arguments, even none, and copyArray follows fixed rules on when it copies.
 */
package com.stone.wechatfilemanager;

import org.junit.Test;

import java.util.Arrays;

import app.reflect.ClassMappingKt;
import app.util.CollectionUtilsKt;
import kotlin.jvm.internal.Reflection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class HelpersTest {

    @Test
    public void javaClassOfBoxesPrimitivesOnly() {
        assertSame(Integer.class, ClassMappingKt.getJavaClassOf(Reflection.getOrCreateKotlinClass(int.class)));
        assertSame(Boolean.class, ClassMappingKt.getJavaClassOf(Reflection.getOrCreateKotlinClass(boolean.class)));
        assertSame(void.class, ClassMappingKt.getJavaClassOf(Reflection.getOrCreateKotlinClass(void.class)));
        assertSame(String.class, ClassMappingKt.getJavaClassOf(Reflection.getOrCreateKotlinClass(String.class)));
    }

    @Test
    public void toArrayListAndCopyArray() {
        assertEquals(Arrays.asList("a", "b"), CollectionUtilsKt.toArrayList("a", "b"));
        assertEquals(0, CollectionUtilsKt.toArrayList().size());

        Object[] objects = {"x", 1};
        // With true, an array that already is an Object[] comes back as the same object. With
        // false, a new array with equal elements comes back.
        assertSame(objects, CollectionUtilsKt.copyArray(objects, true));
        Object[] copy = CollectionUtilsKt.copyArray(objects, false);
        assertNotSame(objects, copy);
        assertArrayEquals(objects, copy);
        String[] strings = {"s"};
        // A String[] with true is still copied, into an array whose class is exactly Object[],
        // with the same elements.
        Object[] boxed = CollectionUtilsKt.copyArray(strings, true);
        assertSame(Object[].class, boxed.getClass());
        assertArrayEquals(strings, boxed);
    }
}
