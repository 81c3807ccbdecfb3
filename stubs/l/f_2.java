// Stand-in for AndroidX's WindowInsetsCompat builder on API 29.
package l;

public class f_2 extends e_2 {
}
