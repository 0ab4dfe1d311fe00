/*
 * Declares an empty public class, Chat_Methods, with no members.
 */
package com.Zalsabex.service;

public class Chat_Methods {

}
