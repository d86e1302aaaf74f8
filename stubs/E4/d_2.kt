// Stand-in for React Native's obfuscated release-level enum (E4.d_2); only STABLE is used.
package E4

enum class d_2 { STABLE }
