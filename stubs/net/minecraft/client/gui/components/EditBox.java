// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** A one-line text field: typed characters go in at the cursor, the responder hears every change. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    private boolean bordered = true;
    private int textColor = 0xFFE0E0E0;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setBordered(boolean bordered) {
        this.bordered = bordered;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        if (responder != null) responder.accept(value);
    }

    public void moveCursorToEnd(boolean select) {
        cursorPos = value.length();
    }

    /**
     * Text that would go past maxLength is dropped whole here, where the game's field cuts it to
     * fit; there is also no selection to replace.
     */
    public void insertText(String text) {
        String next = value.substring(0, cursorPos) + text + value.substring(cursorPos);
        if (next.length() > maxLength) return;
        int cursor = cursorPos + text.length();
        setValue(next);
        cursorPos = cursor;
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Every character from space up except 127 is taken here, unlike the game, which also
        // refuses the section sign.
        if (!visible || !isFocused() || codePoint < ' ' || codePoint == 127) return false;
        insertText(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (!visible || !isFocused()) return false;
        int cursor = cursorPos;
        // Modifiers are ignored here, so there is no selection, word deletion, select-all, copy or
        // paste as in the game's field.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (cursor == 0) return true;
                setValue(value.substring(0, cursor - 1) + value.substring(cursor));
                cursorPos = cursor - 1;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (cursor == value.length()) return true;
                setValue(value.substring(0, cursor) + value.substring(cursor + 1));
                cursorPos = cursor;
            }
            case GLFW.GLFW_KEY_LEFT -> cursorPos = Math.max(0, cursor - 1);
            case GLFW.GLFW_KEY_RIGHT -> cursorPos = Math.min(value.length(), cursor + 1);
            case GLFW.GLFW_KEY_HOME -> cursorPos = 0;
            case GLFW.GLFW_KEY_END -> cursorPos = value.length();
            default -> {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int textX = getX();
        int textY = getY();
        if (bordered) {
            graphics.fill(getX() - 1, getY() - 1, getX() + width + 1, getY() + height + 1, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
            graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
            textX += 4;
            textY += (height - 8) / 2;
        }
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint, textX, textY, 0xFF808080, true);
            return;
        }
        // The text is always shown from its start, where the game's field scrolls so the cursor
        // stays in view.
        String shown = font.plainSubstrByWidth(value, bordered ? width - 8 : width);
        graphics.drawString(font, shown, textX, textY, textColor, true);
        if (isFocused() && cursorPos <= shown.length()) {
            int cx = textX + font.width(shown.substring(0, cursorPos));
            graphics.fill(cx, textY - 1, cx + 1, textY + font.lineHeight, 0xFFD0D0D0);
        }
    }
}
