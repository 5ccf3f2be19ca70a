/*
 * Prints a fixed ASCII-art banner to standard output; Register.register calls it at the start of
 * every registration.
 */
package com.evdaren.logo;

public class Logo {
    public static void printLogo(){
        // Backslashes appear doubled because each one in the banner must be escaped inside a Java
        // string literal.
        System.out.println("  _        _            . _____  _       _ __   _              _ ");
        System.out.println(" | \\      / | ____     | | ____|| |     | |__ \\| |_    _  __ _(_)_ __");
        System.out.println(" ||\\\\    //||/ __ \\  __| ||___  | |     | |__) | | |  | |/ _` | | '_ \\");
        System.out.println(" || \\\\  // || |  | /  __ | ___| | |     | |__ /| | |  | | (_| | | | | |");
        System.out.println(" ||  \\\\//  || |__| |(___)||____ | |___  | |    | | \\__/ |\\__, | | | | |");
        System.out.println(" ||   \\/   ||\\____/\\_____|_____||_____| |_|    |_|.____. |___/|_|_| |_|");
        System.out.println("===:: Model Plugin::====================================================");
    }
}
