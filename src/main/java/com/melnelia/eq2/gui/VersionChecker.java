/*
 * Thread whose run method calls checkVersion with true on the LiteGui given at construction.
 */
package com.melnelia.eq2.gui;

public class VersionChecker extends Thread {
    private LiteGui parentGui;

    public VersionChecker(LiteGui parent){
        parentGui = parent;
        
    }
    
    
    
    public void run(){
        
        parentGui.checkVersion(true);
    }
}
