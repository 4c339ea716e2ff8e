/*
 * Names the three framesets, each with an integer code. fromName maps the exact upper-case names
 * back to constants and throws for anything else. toString maps the code to those same names, so
 * fromName(t.toString()) returns t.
 */
package com.renririo.freemous.core.frameset;

public enum  FramesetType {
    DEFAULT(0),
    USER(1),
    FEATURED(2);

    private int code;

    FramesetType(int number){
        code = number;
    }

    public static FramesetType fromName(String s) throws IllegalArgumentException{
        switch (s){
            case "DEFAULT" : return FramesetType.DEFAULT;
            case "USER" : return FramesetType.USER;
            case "FEATURED" : return FramesetType.FEATURED;

            default : throw new IllegalArgumentException("No such FramesetType:" + s);
        }
    }

    @Override
    public String toString(){
        switch (code){
            case 0 : return "DEFAULT";
            case 1 : return "USER";
            case 2 : return "FEATURED";

            default: throw new IllegalArgumentException("No FramesetType for int value of " + code);
        }
    }

}
