/*
 * Console check that prints DateUtil.convertDatetimeInShort for four fixed timestamps on different
 * days and hours, so each short form can be read by eye.
 */
package com.braroria.app.demo;

import com.braroria.app.util.DateUtil;

public class TestUtils {
    public static void main(String[] arg){
        System.out.println(DateUtil.convertDatetimeInShort("2015-09-04 21:42:30"));
        System.out.println(DateUtil.convertDatetimeInShort("2015-09-12 16:42:30"));
        System.out.println(DateUtil.convertDatetimeInShort("2015-09-11 11:42:30"));
        System.out.println(DateUtil.convertDatetimeInShort("2015-09-10 16:42:30"));
    }
}
