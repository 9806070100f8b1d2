// Stand-in for Minecraft's Button: a widget that runs its action when pressed; it is not drawn.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button {
    private final OnPress onPress;

    protected Button(OnPress onPress) {
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(onPress);
    }

    public void onPress() {
        onPress.onPress(this);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static class Builder {
        private final OnPress onPress;

        Builder(OnPress onPress) {
            this.onPress = onPress;
        }

        /** Nothing is drawn or clicked by position, so the bounds are not kept. */
        public Builder bounds(int x, int y, int width, int height) {
            return this;
        }

        public Button build() {
            return new Button(onPress);
        }
    }
}
