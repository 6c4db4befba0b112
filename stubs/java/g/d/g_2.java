// Stand-in for the library type that the leftover file com/google/firebase/inappmessaging/q0/k3/b/z.java
// names under its shortened name g.d.g_2: a type only, with no members.
package g.d;

public interface g_2
{
}
