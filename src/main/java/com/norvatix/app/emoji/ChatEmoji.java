package com.norvatix.app.emoji;

/**
 * An emoji: its drawable (id) and the text that stands for it in posts (character, e.g.
 * "[smile]").
 */
public class ChatEmoji {

	private int id;
	private String character;

	public ChatEmoji(int id, String character) {
		this.id = id;
		this.character = character;
	}

	public int getId() {
		return id;
	}

	public String getCharacter() {
		return character;
	}
}
