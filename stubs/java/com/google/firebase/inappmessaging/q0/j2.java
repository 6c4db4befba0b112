// Stand-in for the library type that the leftover file com/google/firebase/inappmessaging/q0/k3/b/z.java
// names under its shortened name: a class with the nested interface a_2. Neither has members.
package com.google.firebase.inappmessaging.q0;

public class j2
{
    public interface a_2
    {
    }
}
