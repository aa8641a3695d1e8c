/*
 * When run, prints the integer 22323 to standard output and nothing else.
 */
package test;

public class Test {
    public static void main(String[] args) {
        System.out.println(22323);
    }
}
