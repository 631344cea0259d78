/*
 * Empty class: it declares no fields, methods or constructors of its own.
 */
package com.example.administrator.jarol;

public class TestBean {
}
