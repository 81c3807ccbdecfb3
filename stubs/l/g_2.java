// Stand-in for AndroidX's WindowInsetsCompat builder from API 30.
package l;

public class g_2 extends f_2 {
}
