/*
 * Part of the stand-in server (see StandInServer): the EscapeX action that lists the sticker
 * packs a member may use.
 */
package server;

final class EscapeXStickers {
    private EscapeXStickers() {
    }

    /**
     * Registers "ialist": account and packagename; answers {"response":true,"list":[packs]}, each
     * pack as folder/NN with "app" named by the package's last part.
     */
    static void register(EscapeXHandler handler) {
        handler.register("ialist", (member, fields) -> {
            if (member == null) {
                return "{\"response\":false}";
            }
            String packageName = fields.get("packagename");
            String app = packageName.substring(packageName.lastIndexOf('.') + 1);
            StringBuilder list = new StringBuilder();
            for (String pack : member.stickerPacks) {
                list.append(list.length() == 0 ? "\"" : ",\"").append(pack.replaceFirst("^app/", app + "/")).append('"');
            }
            return "{\"response\":true,\"list\":[" + list + "]}";
        });
    }
}
