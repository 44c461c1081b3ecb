/*
 * Checked exception whose message is the given text prefixed with "Unreferenced object : ".
 */
package com.talrerel.osmose.visualization.gdxengine.basics3d.model;

public class UnreferencedObjectException extends Exception
{

    // Constructor that accepts a message
    public UnreferencedObjectException( String message )
    {
        super( "Unreferenced object : " + message );
    }
}
