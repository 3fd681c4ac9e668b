package module.session.objects;

import java.util.HashMap;

/**
 * The header texts of a promotion, by name; filled by the PromotionHeaderDeserializer.
 */
public class PromotionHeader extends HashMap<String, String> {
}
