/*
 * Creates a Receive and a Send and calls start on each, the Receive first.
 */
package com.mimevel;

public class Test {
    public static void main(String[] args) {
        Receive receive = new Receive();
        receive.start();
        Send send = new Send();
        send.start();


    }
}
