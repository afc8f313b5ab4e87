/*
 * Builds text components whose characters are drawn with the mod's community_controls font, so
 * button labels can show icons as single glyphs. communityTitle puts the community icon before a
 * bold label.
 */
package ralvavo.macecore;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

final class CommunityIcons {
	private static final FontDescription.Resource communityFont = new FontDescription.Resource(Identifier.fromNamespaceAndPath("macecore", "community_controls"));

	private CommunityIcons() {
	}

	/**
	 * Sets only the font, so the glyph is drawn from community_controls rather than the default
	 * font.
	 */
	private static MutableComponent iconComponent(String glyph) {
		return Component.literal(glyph).withStyle(style -> style.withFont(communityFont));
	}

	static MutableComponent communityTitle() {
		return Component.empty()
				.append(communityIcon())
				.append(Component.literal(" COMMUNITY...").withStyle(style -> style.withBold(true)));
	}

	static MutableComponent communityIcon() {
		return iconComponent("\uE100");
	}

	static MutableComponent discordIcon() {
		return iconComponent("\uE103");
	}

	static MutableComponent scrollUpIcon() {
		return iconComponent("\uE101");
	}

	static MutableComponent scrollDownIcon() {
		return iconComponent("\uE102");
	}
}
