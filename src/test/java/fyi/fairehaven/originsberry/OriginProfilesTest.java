/*
 * Checks that a CompatConfig origin rule is merged onto an origin's built-in profile without
 * changing that profile. Also checks that resolve and byId treat an origin without a profile
 * differently.
 */
package fyi.fairehaven.originsberry;

import static fyi.fairehaven.originsberry.food.FoodTrait.*;
import static fyi.fairehaven.originsberry.profile.OriginGroup.*;
import static org.junit.jupiter.api.Assertions.*;

import fyi.fairehaven.originsberry.config.CompatConfig;
import fyi.fairehaven.originsberry.profile.OriginProfiles;
import fyi.fairehaven.originsberry.profile.Profile;
import io.github.apace100.origins.origin.Origin;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class OriginProfilesTest {
  @BeforeEach
  @AfterEach
  void reset() throws Exception {
    CompatConfig.restoreCuratedDefaults();
    CompatConfig.applyStaged();
  }

  /**
   * Makes a class_3222 on the shared host server and gives it the origin on the origins:origin
   * layer. MixinRulesTest builds its players through this too.
   */
  static class_3222 player(String name, String origin) {
    class_3222 p = new class_3222(GameSession.host().server(), name);
    Origin.set(p, class_2960.method_12829(origin));
    return p;
  }

  @Test
  void ruleOnlyAddsToTheBuiltInProfile() throws Exception {
    String id = "medievalorigins:incubus";
    CompatConfig.OriginRule r = CompatConfig.stagedOriginRule(id);
    r.forbiddenTraits.addAll(List.of("NOT_A_TRAIT", "DAIRY"));
    r.requiredAnyTraits.add("FRUIT");
    r.preferredTraits.add("SWEET");
    r.strongTraits.add("HEARTY");
    r.aquaticAccess = true;
    CompatConfig.applyStaged();
    // The rule only adds: NOT_A_TRAIT is dropped, and the built-in MEAT stays beside FRUIT and
    // SWEET. byId and resolve give the same five sets.
    for (Profile p : List.of(OriginProfiles.byId(id), OriginProfiles.resolve(player("OPTincubus", id))))
      assertEquals(sets(Set.of(DAIRY), Set.of(MEAT, FRUIT), Set.of(MEAT, SWEET), Set.of(SPICY, HEARTY), Set.of(CARNIVORE, AQUATIC)), sets(p));
    // After reset the entry must be back to its built-in sets, so the merge copies rather than
    // edits the table.
    reset();
    assertEquals(sets(Set.of(), Set.of(MEAT), Set.of(MEAT), Set.of(SPICY), Set.of(CARNIVORE)), sets(OriginProfiles.byId(id)),
        "built-in table entry left untouched");
  }

  static List<Set<?>> sets(Set<?>... s) { return List.of(s); }

  /**
   * The fixed order forbidden, requiredAny, preferred, strong, groups lets one assertEquals
   * compare all five sets.
   */
  static List<Set<?>> sets(Profile p) { return sets(p.forbidden(), p.requiredAny(), p.preferred(), p.strong(), p.groups()); }

  @Test
  void originWithoutProfileResolvesNormalButByIdAppliesRule() throws Exception {
    CompatConfig.OriginRule r = CompatConfig.stagedOriginRule("testb:nobody");
    r.forbiddenTraits.add("MEAT");
    r.aquaticAccess = true;
    CompatConfig.applyStaged();
    // testb:nobody has no built-in profile, so resolve gives the empty normal profile and ignores
    // the rule. byId builds its profile from the rule alone.
    Profile resolved = OriginProfiles.resolve(player("OPTnobody", "testb:nobody"));
    assertTrue(resolved.forbidden().isEmpty());
    assertTrue(resolved.groups().isEmpty());
    Profile byId = OriginProfiles.byId("testb:nobody");
    assertEquals(EnumSet.of(MEAT), byId.forbidden());
    assertEquals(EnumSet.of(AQUATIC), byId.groups());
  }
}
