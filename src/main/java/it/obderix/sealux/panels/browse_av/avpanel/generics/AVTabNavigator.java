/*
 * Navigation history of one tab, kept as a stack of commands whose top is the current state.
 * Navigation replays commands rather than restoring saved state. Going forward executes the top
 * command, and going back executes the one below it and then pops the top.
 */
package it.obderix.sealux.panels.browse_av.avpanel.generics;

import android.support.annotation.NonNull;

import it.obderix.sealux.panels.browse_av.AVCommand;

import java.util.Stack;

public class AVTabNavigator {
    private final AVTab mTab;
    private Stack<AVCommand> mCommandsStack;

    public AVTabNavigator(AVTab tab) {
        mTab = tab;
        mCommandsStack = new Stack<>();
    }

    public AVTab getTab() {
        return mTab;
    }

    public void navigateToLastState() {
        AVCommand lastCommand = peekLastCommand();
        if (lastCommand != null) {
            lastCommand.execute();
        }
    }

    /**
     * With stack [A, B, C], B runs and C is popped, leaving [A, B]; a stack with fewer than two
     * entries does nothing.
     */
    public void navigateBack() {
        AVCommand lastCommand = getPreLastCommand();
        if (lastCommand != null) {
            lastCommand.execute();
            popLastCommand();
        }
    }

    public void addNavigationCommand(@NonNull AVCommand navigationCommand) {
        // A command already anywhere in the stack, compared by equals, is not pushed again.
        if (mCommandsStack.search(navigationCommand) >= 0) {
            return;
        }

        mCommandsStack.push(navigationCommand);
    }

    public boolean isInRootState() {
        // Root means the stack holds at most one command.
        return mCommandsStack.size() < 2;
    }

    private AVCommand popLastCommand() {
        if (!mCommandsStack.isEmpty()) {
            return mCommandsStack.pop();
        } else {
            return null;
        }
    }

    private AVCommand getPreLastCommand() {
        if (!mCommandsStack.isEmpty() && mCommandsStack.size() >= 2) {
            return mCommandsStack.get(mCommandsStack.size() - 2);
        }

        return null;
    }

    private AVCommand peekLastCommand() {
        if (!mCommandsStack.isEmpty()) {
            return mCommandsStack.peek();
        } else {
            return null;
        }
    }

}
