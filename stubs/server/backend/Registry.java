/* Part of the backend stand-in (stubs/server): registers every group of calls. */
package backend;

class Registry {
    static void registerAll(Backend b) {
        // Each group of calls adds one line here: e.g. CommonCalls.register(b);
        CommonCalls.register(b);
        StoreCalls.register(b);
        MenuCalls.register(b);
        UserCalls.register(b);
        OrderCalls.register(b);
        OfferCalls.register(b);
        PayCalls.register(b);
        CouponCalls.register(b);
        MessageCalls.register(b);
        WalletCalls.register(b);
        PointCalls.register(b);
        RedCalls.register(b);
        PushCalls.register(b);
        ChatCalls.register(b);
    }
}
