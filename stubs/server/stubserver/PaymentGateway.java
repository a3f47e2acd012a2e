// Stand-in for the app's meal server (not available): the payment gateway MealServer asks whether a payment went
// through. The default one in MealServer answers unpaid; only tests replace it.
package stubserver;

public interface PaymentGateway {
    boolean isPaid(String paymentId);
}
